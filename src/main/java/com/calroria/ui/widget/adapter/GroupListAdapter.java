/*
 * Lists contacts that stand for groups. Each row shows avatar, name and a status label whose text
 * and color depend on whether the group is already added. Tapping an added group opens its info
 * screen, and tapping one not yet added opens the join screen; both pass the group id under
 * "groupId". setGroups supplies the list that getCount and getView read.
 */
package com.calroria.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.model.Contact;
import com.calroria.ui.IMGroupInfoActivity;
import com.calroria.ui.IMJoinGroupActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GroupListAdapter extends BaseAdapter{
    private Context context;
    private List<Contact> groups;
    private FinalBitmap imageLoader;

    public GroupListAdapter(Context context) {
        this.context = context;
        imageLoader  = FinalBitmap.create(context);
    }

    /**
     * Throws if no list is set or the position is out of range; the list view only asks for
     * positions below getCount, which is 0 while the list is null.
     */
    public Contact getGroupAt(int position) {
        return groups.get(position);
    }

    public void setGroups(List<Contact> groups) {
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getGroupAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.layout.list_item_group, null);
        }

        // The holder is stored in the view's tag so that recycled rows skip the findViewById
        // lookups.
        GroupListViewHolder holder = (GroupListViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new GroupListViewHolder();
            holder.avatarView = (ImageView)convertView.findViewById(AppResources.id.imageview);
            holder.nameView   = (TextView)convertView.findViewById(AppResources.id.tvName);
            holder.extraView  = (TextView)convertView.findViewById(AppResources.id.tvEx);
            convertView.setTag(holder);
        }

        final Contact group = getGroupAt(position);
        imageLoader.display(holder.avatarView, group.avatar);
        holder.nameView.setText(group.name);

        // The added flag picks both the label and the target screen. Each branch sets color, text
        // and listener, so a recycled row never keeps the look or click target of its previous
        // group.
        if (group.added) {
            holder.extraView.setTextColor(0xffcccccc);
            holder.extraView.setText("\u5df2\u6dfb\u52a0");

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, IMGroupInfoActivity.class);
                    it.putExtra("groupId", group.id);
                    context.startActivity(it);
                }
            });
        }else {
            holder.extraView.setTextColor(0xff00ff00);
            holder.extraView.setText("\u672a\u6dfb\u52a0");

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, IMJoinGroupActivity.class);
                    it.putExtra("groupId", group.id);
                    context.startActivity(it);
                }
            });
        }

        return convertView;
    }

    private static class GroupListViewHolder {
        ImageView avatarView;
        TextView  nameView;
        TextView  extraView;
    }
}
