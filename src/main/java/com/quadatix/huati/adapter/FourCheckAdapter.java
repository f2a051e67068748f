package com.quadatix.huati.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadatix.huati.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of a multi-check popup by "checkStyle": "checkBox" is a title row ({"title"}),
 * "checkDes" and "checkButton" a row of up to four buttons ({"items": [{"title", "checked"}]}).
 * A tap flips the button's "checked" in the given array, which the page gets back.
 */
public class FourCheckAdapter extends BaseAdapter
    {
    /**
     * Items beyond the fourth in a row are not shown.
     */
    private static final int MAX_BUTTONS = 4;

    private final Context context;
    private final JSONArray rowArray;

    public FourCheckAdapter(Context context, JSONArray rowArray)
    {
        this.context = context;
        this.rowArray = rowArray;
    }

    @Override
    public int getCount()
    {
        // A null array shows an empty list instead of failing.
        return rowArray == null ? 0 : rowArray.length();
    }

    @Override
    public Object getItem(int position)
    {
        return rowArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored, so title rows and button rows never receive each other's
        // recycled views.
        JSONObject row = rowArray.optJSONObject(position);
        if ("checkBox".equals(row.optString("checkStyle")))
        {
            TextView title = new TextView(context);
            // The padding values here and below are raw pixels; only the heights and margins taken
            // from dimens are density-aware.
            title.setHeight((int) context.getResources().getDimension(R.dimen.popup_check_box_content_height));
            title.setPadding(24, 0, 24, 0);
            title.setTextColor(0xff333333);
            title.setText(row.optString("title"));
            return title;
        }
        LinearLayout buttons = new LinearLayout(context);
        // Only "checkDes" rows get bottom padding; "checkButton" and other styles get 0.
        buttons.setPadding(16, (int) context.getResources().getDimension(R.dimen.popup_check_button_margin_top), 16,
                "checkDes".equals(row.optString("checkStyle"))
                        ? (int) context.getResources().getDimension(R.dimen.popup_check_button_margin_bottom) : 0);
        JSONArray items = row.optJSONArray("items");
        for (int i = 0; items != null && i < items.length() && i < MAX_BUTTONS; i++)
        {
            final JSONObject item = items.optJSONObject(i);
            final Button button = new Button(context);
            button.setText(item.optString("title"));
            button.setBackgroundResource(R.drawable.popup_check_button_bg);
            button.setSelected(item.optBoolean("checked"));
            // The JSON item is the source of truth: the tap flips its "checked" field and the
            // button's selected state is then re-read from it.
            button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            item.put("checked", !item.optBoolean("checked"));
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        button.setSelected(item.optBoolean("checked"));
                    }
                });
            // Width 0 with weight 1 splits the row equally, so three buttons each take a third and
            // a single button fills the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    (int) context.getResources().getDimension(R.dimen.popup_check_button_height), 1);
            params.setMargins(8, 0, 8, 0);
            buttons.addView(button, params);
        }
        return buttons;
    }
    }
