/*
 * Binds a JSON array of {"title", "checked"} rows to switch rows that are inflated once and then
 * recycled. Each bind draws the switch from the row's "checked" and installs a click handler for
 * that same row object. A tap flips the flag in the caller's array, redraws the switch and then
 * notifies the listener.
 */
package com.quadatix.huati.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadatix.huati.R;
import com.quadatix.huati.widget.EaseSwitchButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One switch per row of a switch popup; a row is {"title", "checked"}. A tap flips "checked" in
 * the row itself, so the array the page gave comes back with the change, and then tells the
 * listener.
 */
public class SwitchListAdapter extends BaseAdapter
    {
    /**
     * Called after each toggle, once the array already holds the new value.
     */
    public interface OnSwitchToggleListener
        {
        void onSwitchToggled();
        }

    private final Context context;
    private final JSONArray switchArray;
    private final OnSwitchToggleListener listener;

    public SwitchListAdapter(Context context, JSONArray switchArray, OnSwitchToggleListener listener)
    {
        this.context = context;
        this.switchArray = switchArray;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        // A null array shows an empty list.
        return switchArray == null ? 0 : switchArray.length();
    }

    @Override
    public Object getItem(int position)
    {
        return switchArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null)
        {
            // Only a fresh row is inflated; a recycled row is rebound below.
            row = LayoutInflater.from(context).inflate(R.layout.list_item_switch, parent, false);
        }
        final JSONObject item = switchArray.optJSONObject(position);
        final EaseSwitchButton switchButton = (EaseSwitchButton) row.findViewById(R.id.switchButton);
        ((TextView) row.findViewById(R.id.tvSwitchTitle)).setText(item.optString("title"));
        show(switchButton, item.optBoolean("checked"));
        // The click handler is replaced on every bind, so a recycled row toggles the item at its
        // current position, not the one it showed before.
        row.setOnClickListener(new View.OnClickListener()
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
                    show(switchButton, item.optBoolean("checked"));
                    // The listener is called without a null check, so it must be supplied.
                    listener.onSwitchToggled();
                }
            });
        return row;
    }

    /**
     * Draws the switch from the flag alone: open when true, closed when false.
     */
    private static void show(EaseSwitchButton switchButton, boolean checked)
    {
        if (checked)
        {
            switchButton.showOpenState();
        } else
        {
            switchButton.showCloseState();
        }
    }
    }
