/*
 * Shows each string of the array as a centered cell and colors the cell at defaultSel red. Cells
 * are recycled through convertView, and every bind resets text, color, tag and listener, so a
 * reused cell keeps nothing from its earlier position.
 */
package com.quadatix.huati.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * One cell per option of a single-select popup, the chosen one in red. A cell's tag is its
 * position and its click goes to the given listener.
 */
public class SingleSelectAdapter extends BaseAdapter
    {
    private final Context context;
    private final JSONArray selArray;
    /**
     * Final, so the red highlight stays on this position for the adapter's whole life.
     */
    private final int defaultSel;
    private final View.OnClickListener clickListener;

    public SingleSelectAdapter(Context context, JSONArray selArray, int defaultSel, View.OnClickListener clickListener)
    {
        this.context = context;
        this.selArray = selArray;
        this.defaultSel = defaultSel;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount()
    {
        return selArray == null ? 0 : selArray.length();
    }

    @Override
    public Object getItem(int position)
    {
        return selArray.opt(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView cell = (TextView) convertView;
        if (cell == null)
        {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(8, 24, 8, 24);
        }
        // optString gives "" for a non-string entry.
        cell.setText(selArray.optString(position));
        cell.setTextColor(position == defaultSel ? 0xffff0000 : 0xff666666);
        // The shared listener gets the tapped view, and its Integer tag identifies the option.
        cell.setTag(position);
        cell.setOnClickListener(clickListener);
        return cell;
    }
    }
