/*
 * Shows search results as contact rows. Each row shows an avatar, a name with a role suffix chosen
 * by the id's first letter, an added or not-added status, and, when present, the phone-contact
 * name the user came from. Tapping a row opens the user detail screen with the user id and four
 * permission flags derived from the added flag. getUsers returns the same list reference that
 * setUsers stored.
 */
package com.calroria.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.model.Contact;
import com.calroria.ui.IMUserDetailActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.CircleImageView;

public class SearchUserAdapter extends BaseAdapter{
    private Context context;
    private List<Contact> users;
    private FinalBitmap imageLoader;

    public SearchUserAdapter(Context context) {
        this.context = context;
        imageLoader  = FinalBitmap.create(context);
    }

    /**
     * Throws if no list is set or the position is out of range; the list view stays below
     * getCount, which is 0 while the list is null.
     */
    public Contact getUserAt(int position) {
        return users.get(position);
    }

    public List<Contact> getUsers() {
        return users;
    }

    public void setUsers(List<Contact> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getUserAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.layout.list_item_search_usr, null);
        }

        SearchUserViewHolder holder = (SearchUserViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new SearchUserViewHolder();
            holder.avatarView = (CircleImageView)convertView.findViewById(AppResources.id.cicImageview);
            holder.nameView   = (TextView)convertView.findViewById(AppResources.id.tvName);
            holder.statusView = (TextView)convertView.findViewById(AppResources.id.tvEx);
            // The unread badge is hidden once, when the holder is made. Recycled rows keep it
            // hidden because nothing in this adapter shows it again.
            convertView.findViewById(AppResources.id.tvUnread).setVisibility(View.GONE);
            holder.fromView = (TextView)convertView.findViewById(AppResources.id.tvFrom);
            convertView.setTag(holder);
        }

        final Contact user = getUserAt(position);
        imageLoader.display(holder.avatarView, user.avatar);

        // An indexOf result of 0 is a prefix test. For example, an id "c42" gets the first
        // bracketed suffix and "b42" the second, while "u42" and any other id show the bare name.
        // A null id throws NullPointerException.
        if (user.id.indexOf("u") == 0) {
            holder.nameView.setText(user.name);
        }else if (user.id.indexOf("c") == 0) {
            holder.nameView.setText(user.name + "[\u6559\u7ec3]");
        }else if (user.id.indexOf("b") == 0) {
            holder.nameView.setText(user.name + "[\u5546\u5bb6]");
        }else {
            holder.nameView.setText(user.name);
        }
        // Visibility is set on every bind, so the status shows even if the layout starts it
        // hidden.
        holder.statusView.setVisibility(View.VISIBLE);
        if (user.added) {
            holder.statusView.setTextColor(0xffcccccc);
            holder.statusView.setText("\u5df2\u6dfb\u52a0");
        }else {
            holder.statusView.setTextColor(0xffd43706);
            holder.statusView.setText("\u672a\u6dfb\u52a0");
        }

        // TextUtils.isEmpty covers both null and "", and either one hides the source line.
        if (TextUtils.isEmpty(user.contactName)) {
            holder.fromView.setVisibility(View.GONE);
        }else {
            holder.fromView.setVisibility(View.VISIBLE);
            holder.fromView.setText("\u6765\u81ea\u901a\u8baf\u5f55\uff1a" + user.contactName);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, IMUserDetailActivity.class);
                it.putExtra("username", user.id);

                // An added user may be messaged, removed or blacklisted. A user who is not added
                // may only be added as a friend.
                it.putExtra("canSendMsg", user.added);
                it.putExtra("canAddFriend", !user.added);
                it.putExtra("canRemove", user.added);
                it.putExtra("canBlacklist", user.added);
                context.startActivity(it);
            }
        });

        return convertView;
    }

    private static class SearchUserViewHolder {
        CircleImageView avatarView;
        TextView        nameView;
        TextView        statusView;
        TextView        fromView;   //从哪里添加到通讯录
    }
}
