/*
 * Shows contacts in an expandable list, grouped under index headers. setContacts passes the flat
 * contact list to ContactIndexGroup.groupContacts and keeps the groups it returns. Each group's
 * initial becomes a plain text header, and its members become rows with an avatar and a name.
 * Tapping a contact opens the user detail screen with sending a message, removing and blacklisting
 * allowed, and adding as a friend not allowed.
 */
package com.calroria.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.model.ExtraData;
import com.calroria.ui.IMUserDetailActivity;
import com.calroria.util.ContactIndexGroup;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.CircleImageView;

public class FriendAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Package-visible, and null until setContacts runs. Both getGroupCount and getChildrenCount
	 * return 0 while it is null.
	 */
	List<ContactIndexGroup> groups;
	private FinalBitmap imageLoader;

	public FriendAdapter(Context context) {
		this.context = context;
		this.imageLoader = FinalBitmap.create(context);
	}

	/**
	 * Both indexes go straight into the lists, so they must stay below getGroupCount and
	 * getChildrenCount.
	 */
	public ExtraData getContact(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).members.get(childPosition);
	}
	
	public ContactIndexGroup getContactGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}
	
	/**
	 * Each call rebuilds the groups from scratch, and the list is not notified here.
	 */
	public void setContacts(List<ExtraData> contacts) {
		groups = ContactIndexGroup.groupContacts(contacts);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getContact(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					AppResources.layout.list_item_friends, null);
		}
		ContactViewHolder viewHolder = (ContactViewHolder) convertView.getTag();
		if(viewHolder == null) {
			viewHolder = new ContactViewHolder();
			viewHolder.avatar = (CircleImageView) convertView.findViewById(AppResources.id.cicImageview);
			viewHolder.nameView = (TextView) convertView.findViewById(AppResources.id.tvName);
			convertView.setTag(viewHolder);
		}
		final ExtraData contact = getContact(groupPosition, childPosition);
		imageLoader.display(viewHolder.avatar, contact.key);
		viewHolder.nameView.setText(contact.value);
		
		// The contact's label is passed to the detail screen as its username extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, IMUserDetailActivity.class);
				intent.putExtra("username", contact.label);
				intent.putExtra("canSendMsg", true);
				intent.putExtra("canAddFriend", false);
				intent.putExtra("canRemove", true);
				intent.putExtra("canBlacklist", true);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups != null ? groups.get(groupPosition).members.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getContactGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ContactIndexGroup indexGroup = getContactGroup(groupPosition);
		// A recycled header is a TextView built below, so the cast holds as long as every group
		// view comes from this method.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setBackgroundColor(0xffECECEC);
			// setPadding takes raw pixels, not dp, so the header's spacing changes with screen
			// density. The styling is applied only when the view is created, because a recycled
			// header already carries it.
			textView.setPadding(20, 5, 0, 5);
			textView.setTextColor(0xff999999);
		}
		textView.setText(indexGroup.initial);
		return textView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private static class ContactViewHolder {
		CircleImageView avatar;
		TextView nameView;
	}
}
