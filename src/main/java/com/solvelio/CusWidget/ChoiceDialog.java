/*
 * Shows a titled list dialog of choices parsed from a JSON array string and reports the tapped row
 * index to a caller's listener. show builds an AlertDialog around a ListView backed by
 * ChoiceAdapter, which parses the string once and marks the row at the preselected index with a
 * trailing check mark. A tap on a row other than the preselected one calls the listener, and every
 * row tap dismisses the dialog; the negative button only closes it.
 */
package com.solvelio.CusWidget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelio.AppResources;

import org.json.JSONArray;
import org.json.JSONException;

public class ChoiceDialog {
    public interface ChoiceListener {
        void onItemSelected(int position);
    }

    /**
     * items is expected to be a JSON array of strings, such as ["A","B"]; a string that fails to
     * parse gives an empty list rather than an error. selected may be outside the list (for
     * example -1), in which case no row is marked and every tap reaches the listener.
     */
    public static void show(Context context, String items, final ChoiceListener listener, String title, final int selected) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final View dialogView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.dlg_listview, null);
        final ListView listview = (ListView) dialogView.findViewById(AppResources.IdRes.listview);
        ChoiceAdapter adapter = new ChoiceAdapter(context, items, selected);
        listview.setAdapter(adapter);
        dialogBuilder.setTitle(title);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton("取消", null);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected skips the callback, so the listener
                // only hears about a changed choice.
                if (selected != position) {
                    listener.onItemSelected(position);
                }
                dialog.dismiss();
            }
        });
    }

    private static class ChoiceAdapter extends BaseAdapter {
        private Context context;
        private JSONArray items;
        private int selected;

        public ChoiceAdapter(Context context, String items, int selected) {
            this.context = context;
            this.selected = selected;
            try {
                this.items = new JSONArray(items);
            } catch (JSONException e) {
                // A null array is the empty state that getCount turns into zero rows.
                this.items = null;
                e.printStackTrace();
            }

        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse recycled views; the ItemHolder stored as the view tag avoids repeating
            // findViewById on each bind.
            ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.dlg_listview_item, null);
                holder = new ItemHolder();
                holder.label = (TextView) convertView.findViewById(AppResources.IdRes.textview);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            try {
                if (selected == position) {
                    holder.label.setText(items.getString(position) + " √");
                } else {
                    holder.label.setText(items.getString(position));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // If an entry cannot be read as a string, the row shows only the check mark.
                holder.label.setText("√");
            }
            return convertView;
        }

        private class ItemHolder {
            TextView label;
        }
    }
}
