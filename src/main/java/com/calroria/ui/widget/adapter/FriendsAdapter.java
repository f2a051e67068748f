/*
 * Shows contact groups built elsewhere in an expandable list. A group may have no title, in which
 * case its header collapses, and a row may show an unread badge. setGroups stores the caller's
 * list as given. A row's avatar comes from avatarUrl when that is non-empty and from avatarRes
 * otherwise. Tapping a row only calls the item's callback, so whoever builds the items decides
 * what a tap does.
 */
package com.calroria.ui.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.util.DensityUtil;
import com.calroria.AppResources;
import com.calroria.util.ContactGroup;
import com.calroria.util.ContactItem;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.CircleImageView;

public class FriendsAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Null until setGroups runs, and both counts then return 0.
	 */
	private List<ContactGroup> groups;
	private FinalBitmap imageLoader;

	public FriendsAdapter(Context context) {
		this.context = context;
		this.imageLoader = FinalBitmap.create(context);
	}

	public ContactItem getFriend(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).members.get(childPosition);
	}
	
	public ContactGroup getFriendGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}
	
	public void setGroups(List<ContactGroup> groups) {
		this.groups = groups;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getFriend(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Uses the same list_item_friends layout as FriendAdapter, and also caches tvUnread in the
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					AppResources.layout.list_item_friends, null);
		}
		FriendViewHolder viewHolder = (FriendViewHolder) convertView.getTag();
		if(viewHolder == null) {
			viewHolder = new FriendViewHolder();
			viewHolder.avatar = (CircleImageView) convertView.findViewById(AppResources.id.cicImageview);
			viewHolder.nameView = (TextView) convertView.findViewById(AppResources.id.tvName);
			viewHolder.unreadCountView = (TextView) convertView.findViewById(AppResources.id.tvUnread);
			convertView.setTag(viewHolder);
		}
		final ContactItem friend = getFriend(groupPosition, childPosition);
		// Both a null and an empty avatarUrl fall back to the avatarRes resource.
		if (!TextUtils.isEmpty(friend.avatarUrl)) {
			imageLoader.display(viewHolder.avatar, friend.avatarUrl);
		} else {
			viewHolder.avatar.setImageResource(friend.avatarRes);	
		}
		viewHolder.nameView.setText(friend.name);
		// INVISIBLE keeps the badge's space when there is nothing unread.
		if (friend.unreadCount > 0) {
			viewHolder.unreadCountView.setVisibility(View.VISIBLE);
			// Concatenating with "" turns the count into text, because setText with a bare int
			// would treat it as a string resource id.
			viewHolder.unreadCountView.setText("" + friend.unreadCount);
		} else {
			viewHolder.unreadCountView.setVisibility(View.INVISIBLE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Items with no callback ignore taps.
				if (friend.callback != null) {
					friend.callback.onReady();
				}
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
		return getFriendGroup(groupPosition);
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
		ContactGroup contactGroup = getFriendGroup(groupPosition);
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setBackgroundColor(0xffECECEC);
			textView.setPadding(20, 5, 0, 5);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setTextColor(0xff999999);
		}
		
		// groups without a title are collapsed to zero height
		if (contactGroup.title == null) {
			// GONE and a zero height are both set because headers are recycled. The else branch
			// restores visibility and a height of 22 dp, converted to pixels, for groups that have
			// a title.
			textView.setVisibility(View.GONE);
			textView.setHeight(0);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(contactGroup.title);
			textView.setHeight((int) DensityUtil.dpToPx(22f));		
		}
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
	
	private static class FriendViewHolder {
		CircleImageView avatar;
		TextView nameView;
		TextView unreadCountView;
	}
}
