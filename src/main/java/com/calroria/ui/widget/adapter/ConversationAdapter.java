/*
 * Lists conversations, one row each, with the peer's name and avatar, the digest and time of the
 * last message, and an unread badge. setConversations must supply the list before the adapter can
 * show rows, and the list is used by reference. Tapping a row opens the chat screen with a chat
 * type of 1 for a one-to-one chat or 2 for a group chat. Long-pressing a row asks for
 * confirmation, then deletes the conversation through the IM client and removes it from the list.
 */
package com.calroria.ui.widget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.model.IMConversation;
import com.calroria.model.IMConversation.IMConversationType;
import com.calroria.model.IMMessage;
import com.calroria.ui.IMChatActivity;
import com.calroria.util.EmojiconUtil;
import com.calroria.util.MessageDigestUtils;
import com.calroria.util.TimeFormatter;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.CircleImageView;

public class ConversationAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null until setConversations runs, and getCount then reports zero rows.
	 */
	private List<IMConversation> conversations;
	private FinalBitmap imageLoader;

	public ConversationAdapter(Context context) {
		this.context = context;
		this.imageLoader = FinalBitmap.create(context);
	}

	public IMConversation getConversation(int position) {
		return this.conversations.get(position);
	}

	public void setConversations(List<IMConversation> conversations) {
		this.conversations = conversations;
	}

	@Override
	public int getCount()  {
		return conversations != null ? conversations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getConversation(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no view holder here, so every bind repeats the five findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					AppResources.layout.list_item_conversation, null);
		}
		CircleImageView cicImageView = (CircleImageView) convertView
				.findViewById(AppResources.id.cicImageview);
		TextView nameTextView = (TextView) convertView.findViewById(AppResources.id.tvName);
		TextView timeTextView = (TextView) convertView.findViewById(AppResources.id.tvTime);
		TextView contentTextView = (TextView) convertView.findViewById(AppResources.id.tvContent);
		TextView unreadTextView = (TextView) convertView.findViewById(AppResources.id.tvUnread);
		
		IMConversation conversation = getConversation(position);
		// An empty conversation has no last message to read, so the digest and time are hidden
		// with GONE and take no space. Otherwise the digest of the last message goes through
		// EmojiconUtil.getSmiledText before it is shown.
		if(conversation.getMessageCount() > 0) {
			IMMessage message = conversation.getLastMessage();	
			contentTextView.setText(EmojiconUtil.getSmiledText(this.context, MessageDigestUtils.getDigest(message, this.context)));
			timeTextView.setText(TimeFormatter.formatTime(this.context, message.getMsgTime()));
			contentTextView.setVisibility(View.VISIBLE);
			timeTextView.setVisibility(View.VISIBLE);
		} else {
			contentTextView.setVisibility(View.GONE);
			timeTextView.setVisibility(View.GONE);
		}
		// INVISIBLE, not GONE, keeps the badge's space, so the row layout does not shift when the
		// count drops to zero.
		if(conversation.getUnreadCount() > 0) {
			unreadTextView.setText(String.valueOf(conversation.getUnreadCount()));
			unreadTextView.setVisibility(View.VISIBLE);
		} else {
			unreadTextView.setVisibility(View.INVISIBLE);
		}
		// Without extra data the name and avatar are hidden but keep their space. With extra data,
		// value is the shown name and key is the avatar image source.
		if(conversation.getExtra() == null) {
			nameTextView.setVisibility(View.INVISIBLE);
			cicImageView.setVisibility(View.INVISIBLE);
		} else {
			nameTextView.setVisibility(View.VISIBLE);
			cicImageView.setVisibility(View.VISIBLE);
			nameTextView.setText(conversation.getExtra().value);
			imageLoader.display(cicImageView, conversation.getExtra().key);	
		}
	
		// The listeners capture this row's conversation and are set again on every bind, so a
		// recycled row acts on the conversation it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// A conversation of any other type does nothing when tapped.
				if (conversation.getType() == IMConversationType.Chat) {
					Intent intent = new Intent(context, IMChatActivity.class);
					intent.putExtra("chatType", 1);
					// The extra is named userId even for a group chat, and it carries the
					// conversation id in both cases.
					intent.putExtra("userId", conversation.getConversationId());
					context.startActivity(intent);
				} else if (conversation.getType() == IMConversationType.GroupChat) {
					Intent intent = new Intent(context, IMChatActivity.class);
					intent.putExtra("chatType", 2);
					intent.putExtra("userId", conversation.getConversationId());
					context.startActivity(intent);
				}
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(context)
						.setMessage("是否删除会话？")
						.setNegativeButton("取消", null)
						.setPositiveButton("删除",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// Deletes on the client first, then drops the row's
										// conversation and redraws.
										ImClientProvider.getClient()
												.deleteConversation(conversation.getConversationId(), true);
										// The conversation is removed by object, not by index, so
										// its row position at the time of the long-press does not
										// matter.
										ConversationAdapter.this.conversations.remove(conversation);
										notifyDataSetChanged();
									}
								}).create().show();
				// consumed, so the row's tap does not open the chat as well
				return true;
			}
		});
		
		return convertView;
	}
}
