/*
 * Shows a list of blocked users as the children of one group with no header in an expandable list.
 * The caller passes the list to setData, and getChildrenCount and getChildView read it. Each row's
 * remove button asks the IM client to unblock that user, then deletes the matching entry from the
 * same list on the UI thread and redraws. In each ExtraData, key is the avatar image source, value
 * is the shown name and label is the user id.
 */
package com.calroria.ui.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.model.ExtraData;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.CircleImageView;

public class ChatAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * This is the caller's own list, stored as passed, so the remove handler edits it directly. It
	 * is null until setData runs, and getChildrenCount then reports zero rows.
	 */
	private List<ExtraData> blacklist;
	private FinalBitmap imageLoader;
	
	public ChatAdapter(Context context) {
		this.context = context;
		this.imageLoader = FinalBitmap.create(context);
	}

	/**
	 * groupPosition is ignored because there is only one group, so childPosition indexes straight
	 * into the list.
	 */
	public ExtraData getBlacklistUser(int groupPosition, int childPosition) {
		return this.blacklist.get(childPosition);
	}
	
	public void setData(List<ExtraData> blacklist) {
		this.blacklist = blacklist;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getBlacklistUser(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The holder cached in the view's tag lets a reused row skip the three findViewById
		// lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					AppResources.layout.list_item_blacklist, null);
		}
		BlacklistViewHolder viewHolder = (BlacklistViewHolder) convertView.getTag();
		if(viewHolder == null) {
			viewHolder = new BlacklistViewHolder();
			viewHolder.avatar = (CircleImageView) convertView.findViewById(AppResources.id.cicImageview);
			viewHolder.nameView = (TextView) convertView.findViewById(AppResources.id.tvName);
			viewHolder.removeButton = (Button) convertView.findViewById(AppResources.id.btnRemove);
			convertView.setTag(viewHolder);
		}
		// The group is always 0, since the adapter has a single group.
		final ExtraData item = getBlacklistUser(0, childPosition);
		imageLoader.display(viewHolder.avatar, item.key);
		viewHolder.nameView.setText(item.value);
		// A new listener is set on every bind, so a recycled row acts on the user it now shows.
		viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The client call runs off the UI thread; the list removal and redraw are posted
				// back because the list is read there. context must be an Activity for that cast.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The user is identified by label, the same field the loop below matches
						// on.
						ImClientProvider.getClient().removeFromBlackList(item.label);
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// It matches by label, not by position, because the list may have
								// changed while the client call ran.
								for (int index = 0; index < blacklist.size(); index++) {
									if (item.label.equals(blacklist.get(index).label)) {
										blacklist.remove(index);
										notifyDataSetChanged();
									}
								}
							}
						});
					}
				}).start();
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return blacklist != null ? blacklist.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// There is always exactly one group, and getGroupView returns a blank View for it, so no
		// header shows.
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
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
	
	private static class BlacklistViewHolder {
		CircleImageView avatar;
		TextView nameView;
		Button removeButton;
	}

}
