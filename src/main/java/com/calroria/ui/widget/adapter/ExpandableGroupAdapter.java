/*
 * Shows a list of group details as the children of one expandable group whose header is an empty
 * view, so the list looks flat. setGroups supplies the list that getChildrenCount and getChildView
 * read. Each row shows avatar, name and a hidden member count, and tapping a row opens the group
 * info screen with that group's id under "groupId". Item ids are all 0 and are declared unstable.
 */
package com.calroria.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.model.GroupDetail;
import com.calroria.ui.IMGroupInfoActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ExpandableGroupAdapter extends BaseExpandableListAdapter{
    private Context context;
    private List<GroupDetail> groups;
    /**
     * Created once per adapter and reused to load every row's avatar.
     */
    private FinalBitmap imageLoader;

    public ExpandableGroupAdapter(Context context) {
        this.context = context;
        imageLoader  = FinalBitmap.create(context);
    }

    /**
     * The group position is ignored because there is only one group, so the child position indexes
     * straight into the list and must be below getChildrenCount.
     */
    public GroupDetail getChildItem(int groupPosition, int childPosition) {
        return groups.get(childPosition);
    }

    public void setGroups(List<GroupDetail> groups) {
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.layout.list_item_group, null);
        }

        // Recycled rows already carry a holder in their tag, so the findViewById lookups run once
        // per row view rather than on every bind.
        GroupViewHolder holder = (GroupViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new GroupViewHolder();
            holder.avatarView = (ImageView)convertView.findViewById(AppResources.id.imageview);
            holder.nameView = (TextView)convertView.findViewById(AppResources.id.tvName);
            holder.countView = (TextView)convertView.findViewById(AppResources.id.tvEx);
            convertView.setTag(holder);
        }

        // Passing 0 as the group position is harmless, since getChildItem ignores it.
        final GroupDetail detail = getChildItem(0, childPosition);
        imageLoader.display(holder.avatarView, detail.tag);
        holder.nameView.setText(detail.getGroupName());
        holder.countView.setText("" + detail.getMemberCount() + "人");
        // The count text is still set, but INVISIBLE hides it while keeping its space in the row
        // layout.
        holder.countView.setVisibility(View.INVISIBLE);

        // A new listener is set on every bind, so a recycled row opens the group it now shows
        // rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, IMGroupInfoActivity.class);
                it.putExtra("groupId", detail.getGroupId());
                context.startActivity(it);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list yields zero children, so no row is requested before setGroups is called.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // There is exactly one group, and it holds every child.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh empty View is returned each time, so the single group has no visible header.
        return new View(context);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private static class GroupViewHolder {
        ImageView avatarView;
        TextView  nameView;
        TextView  countView;
    }
}
