/*
 * Shows a bottom-anchored selection sheet listing the strings of a JSON array, with a header line
 * and a cancel button, and reports a tapped row index to a SelectListener. The constructor parses
 * the items and stores the header and the preselected index. onCreate sizes the window from the
 * host activity's content area and the item count, then binds the inline adapter to the list. Each
 * row is a TextView built in code whose click handler calls the listener unless the row is the
 * preselected one, then dismisses the dialog.
 */
package com.solvelio.CusWidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.util.DensityUtil;
import com.solvelio.AppResources;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectDialog extends Dialog {

    public interface SelectListener {
        void onItemSelected(int position);
    }

    private Context context;
    /**
     * Starts as an empty array so a string that fails to parse leaves zero rows instead of a null.
     */
    private JSONArray items = new JSONArray();
    private ListView listView;
    private TextView headerView;
    private int screenWidth, screenHeight;
    private SelectListener listener;
    private String header;
    private int selected;

    public SelectDialog(Context context, String items, SelectListener listener, String header, final int selected) {
        super(context, AppResources.StyleRes.select_dlg_style);
        this.context = context;
        this.listener = listener;
        this.header = header;
        this.selected = selected;
        try {
            this.items = new JSONArray(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; only a fresh TextView gets its fixed height,
            // text style and background.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(context);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight());
                textView.setLayoutParams(lp);
                textView.setTextSize(17);
                textView.setTextColor(0xFF1261E6);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(AppResources.drawable.dlg_select_item_background_noshape_selector);
            }
            // The click handler is replaced on every bind so a recycled row reports its current
            // position, not the one it was first built for.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected != position) {
                        listener.onItemSelected(position);
                    }
                    SelectDialog.this.dismiss();
                }
            });
            try {
                if (selected == position) {
                    textView.setText(items.getString(position) + " √");
                } else {
                    textView.setText(items.getString(position));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return textView;
        }
    };

    /**
     * One row height, 50dp converted to pixels, shared by the row layout and the window height
     * calculation.
     */
    private int itemHeight() {
        return (int) DensityUtil.dpToPx(50.0F);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.dlg_select_view);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(AppResources.StyleRes.select_dlg_anim);
        WindowManager.LayoutParams lp = window.getAttributes();
        Rect content = new Rect();
        ((Activity) context).getWindow().findViewById(android.R.id.content).getDrawingRect(content);
        screenWidth = content.width();
        screenHeight = content.height();
        lp.x = 0;
        lp.y = 0;
        lp.width = content.width() - (int) DensityUtil.dpToPx(80.0F);
        // Height covers the item rows plus two more row heights and 20dp: with 3 items and a 50dp
        // row this is 5 × 50dp + 20dp = 270dp, capped so at least one row height of the content
        // area stays uncovered.
        lp.height = itemHeight() * (items.length() + 2) + (int) DensityUtil.dpToPx(20.0F);
        if (lp.height > screenHeight - itemHeight()) {
            lp.height = screenHeight - itemHeight();
        }
        window.setAttributes(lp);
        headerView = (TextView) findViewById(AppResources.IdRes.tvHeader);
        headerView.setText(header);
        listView = (ListView) findViewById(AppResources.IdRes.listView);
        listView.setAdapter(adapter);
        findViewById(AppResources.IdRes.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDialog.this.dismiss();
            }
        });
    }
}
