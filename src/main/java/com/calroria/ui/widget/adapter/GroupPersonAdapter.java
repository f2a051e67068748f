/*
 * Shows group members in a grid followed by one trailing add cell. getCount reserves a position
 * past the end of the list, getPerson returns null there, and getView draws that null as the add
 * button. Tapping the add button sends the current members' keys as a JSON array string under
 * "usernameList" to the pick-person screen, which is started for a result with request code 1, so
 * the context must be an Activity.
 */
package com.calroria.ui.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.model.ExtraParams;
import com.calroria.ui.IMPickPersonActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;

public class GroupPersonAdapter extends BaseAdapter{
    private Context context;
    private List<ExtraParams> persons;
    private FinalBitmap imageLoader;

    public GroupPersonAdapter(Context context) {
        this.context = context;
        imageLoader  = FinalBitmap.create(context);
    }

    /**
     * Returns null for the add cell, which is any position at or past the list size, and every
     * position when no list is set.
     */
    public ExtraParams getPerson(int position) {
        if (persons == null || position >= persons.size()) {
            return null;
        }

        return persons.get(position);
    }

    public void setPersons(List<ExtraParams> persons) {
        this.persons = persons;
    }

    @Override
    public int getCount() {
        // For example, with three persons the count is 4: positions 0 to 2 are members and 3 is
        // the add button. With a null or empty list the grid holds only the add button.
        if (persons == null || persons.size() == 0) {
            return 1;
        }

        //add the last [+] button
        return persons.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getPerson(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.layout.grid_item_group_person, null);
        }

        GroupPersonViewHolder holder = (GroupPersonViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new GroupPersonViewHolder();
            holder.avatarView   = (ImageView)convertView.findViewById(AppResources.id.ivAvatar);
            holder.nickNameView = (TextView)convertView.findViewById(AppResources.id.tvNickName);
            convertView.setTag(holder);
        }

        ExtraParams person = getPerson(position);
        // A null person can only be the trailing slot, so this branch draws the add cell with a
        // fixed icon and caption.
        if ( person == null ) {
            holder.avatarView.setImageResource(AppResources.drawable.icon_add_group_person);
            holder.nickNameView.setText("\u6dfb\u52a0\u6210\u5458");
            convertView.setClickable(true);

            //the last is the [+] button
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, IMPickPersonActivity.class);
                    // Collects each member's key. With no list set, the array stays empty and its
                    // string is "[]".
                    JSONArray jsonList = new JSONArray();
                    if (persons != null) {
                        for (ExtraParams p : persons) {
                            jsonList.put(p.key);
                        }
                    }

                    // The keys are sent as JSON text. The next line starts the picker for a result
                    // through a cast to Activity, which throws ClassCastException unless the
                    // adapter was built with an Activity context.
                    it.putExtra("usernameList", jsonList.toString());
                    ((Activity)context).startActivityForResult(it, 1);
                }
            });
        }else {
            // Only the add cell is clickable; member cells are marked not clickable.
            convertView.setClickable(false);
            // The label field is passed to the image loader as the avatar source, and the value
            // field is shown as the nickname.
            imageLoader.display(holder.avatarView, person.label);
            holder.nickNameView.setText(person.value);
        }

        return convertView;
    }

    private static class GroupPersonViewHolder {
        ImageView avatarView;
        TextView  nickNameView;
    }
}
