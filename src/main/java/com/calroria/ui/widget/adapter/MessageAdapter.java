/*
 * Feeds the messages of one IM conversation to a ListView and builds a row view for each message
 * type. The constructor fetches the conversation from the IM client, but messages stays null, and
 * the list empty, until a refresh posts what 0 to messageHandler. Handling that copies all
 * messages into an array, marks them read and redraws. getItemViewType and getViewTypeCount give
 * each type and direction its own view type, plus extra types from an optional ChatRowProvider.
 * createRow builds the matching row, and setUpView then binds it. The bubble, avatar and
 * sender-name settings are only stored here and exposed through getters.
 */
package com.calroria.ui.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calroria.client.ImClientProvider;
import com.calroria.model.IMConversation;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.EaseChatMessageList;
import com.calroria.ui.widget.EaseChatRow;
import com.calroria.ui.widget.chatrow.ChatRowProvider;
import com.calroria.ui.widget.chatrow.EaseChatRowBigExpression;
import com.calroria.ui.widget.chatrow.EaseChatRowFile;
import com.calroria.ui.widget.chatrow.EaseChatRowImage;
import com.calroria.ui.widget.chatrow.EaseChatRowLocation;
import com.calroria.ui.widget.chatrow.EaseChatRowText;
import com.calroria.ui.widget.chatrow.EaseChatRowVideo;
import com.calroria.ui.widget.chatrow.EaseChatRowVoice;
import com.calroria.util.MessageDigestUtils;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private ChatRowProvider rowProvider;
	private Drawable receivedBubbleBackground;
	private Drawable sentBubbleBackground;
	private boolean showSenderName;
	private boolean showAvatar;
	private IMConversation conversation;
	private EaseChatMessageList.ChatItemListener itemListener;
	private String conversationId;
	private ListView listView;
	/**
	 * A snapshot array that each reload replaces whole, so getCount and getView see a fixed set
	 * between reloads. It is package-visible.
	 */
	IMMessage[] messages = null;

	public MessageAdapter(Context context, String conversationId, int chatType,
			ListView listView) {
		this.context = context;
		this.listView = listView;
		this.conversationId = conversationId;
		this.conversation = ImClientProvider.getClient().getConversation(conversationId,
				MessageDigestUtils.toConversationType(chatType), true);
	}

	/**
	 * A provider row wins whenever the provider returns one for this message, and getChatRow is
	 * called twice on that path. Otherwise the switch picks a built-in row by message type, and
	 * any type not listed leaves row null.
	 */
	protected EaseChatRow createRow(Context context, IMMessage message,
			int position) {
		EaseChatRow row = null;
		if (rowProvider != null
				&& rowProvider.getChatRow(message, position, this) != null) {
			row = rowProvider.getChatRow(message, position, this);
		} else {
			switch (message.getType()) {
			case TXT:
				// Text carrying the em_is_big_expression attribute becomes a big-expression row,
				// the same split getItemViewType makes.
				row = message.getBooleanAttribute(
						"em_is_big_expression", false) ? 
						new EaseChatRowBigExpression(context, message, position, this) :
						new EaseChatRowText(context, message, position, this);
				break;
			case LOCATION:
				row = new EaseChatRowLocation(context, message, position,
						this);
				break;
			case IMAGE:
				row = new EaseChatRowImage(context, message, position, this);
				break;
			case VOICE:
				row = new EaseChatRowVoice(context, message, position, this);
				break;
			case VIDEO:
				row = new EaseChatRowVideo(context, message, position, this);
				break;
			case FILE:
				row = new EaseChatRowFile(context, message, position, this);
				break;
			default:
				break;
			}
		}
		return row;
	}

	public void refresh() {
		// Skips posting when a reload is already queued, so a burst of calls leads to a single
		// reload.
		if (messageHandler.hasMessages(0)) {
			return;
		}
		Message msg = messageHandler.obtainMessage(0);
		messageHandler.sendMessage(msg);
	}

	public void refreshAndSelect(int position) {
		// Both messages go in order to the same handler, so the reloaded data is in place before
		// the scroll to position runs.
		messageHandler.sendMessage(messageHandler.obtainMessage(0));
		Message msg = messageHandler.obtainMessage(2);
		msg.arg1 = position;
		messageHandler.sendMessage(msg);
	}

	public void setSentBubbleBackground(Drawable sentBubbleBackground) {
		this.sentBubbleBackground = sentBubbleBackground;
	}

	public void setItemListener(EaseChatMessageList.ChatItemListener listener) {
		this.itemListener = listener;
	}

	public void setRowProvider(ChatRowProvider rowProvider) {
		this.rowProvider = rowProvider;
	}

	public void setShowSenderName(boolean showSenderName) {
		this.showSenderName = showSenderName;
	}

	public IMMessage getMessage(int position) {
		// Returns null past the end or before the first reload. position must not be negative.
		return messages != null && position < messages.length ? messages[position]
				: null;
	}

	public void scheduleRefresh() {
		// Clearing any pending 0 and 1 first means repeated calls within 100 ms keep pushing the
		// reload and the scroll-to-end back, so they run once after the calls stop.
		messageHandler.removeMessages(0);
		messageHandler.removeMessages(1);
		messageHandler.sendEmptyMessageDelayed(0, 100);
		messageHandler.sendEmptyMessageDelayed(1, 100);
	}

	public void setReceivedBubbleBackground(Drawable receivedBubbleBackground) {
		this.receivedBubbleBackground = receivedBubbleBackground;
	}

	public void setShowAvatar(boolean isShow) {
		this.showAvatar = isShow;
	}

	public boolean isShowSenderName() {
		return showSenderName;
	}

	public boolean isShowAvatar() {
		return showAvatar;
	}

	public Drawable getSentBubbleBackground() {
		return sentBubbleBackground;
	}

	public Drawable getReceivedBubbleBackground() {
		return receivedBubbleBackground;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		IMMessage message = getMessage(position);
		// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so the list does not recycle such a view.
		if (message == null)
			return -1;

		// custom row types are placed after the 14 built-in ones
		if (rowProvider != null && rowProvider.getRowType(message) > 0) {

			// For example, provider type 1 maps to 14, just past the built-in types 0 to 13. This
			// matches getViewTypeCount, which adds the provider's count to 14.
			return rowProvider.getRowType(message) + 13;
		} else {
			// Each built-in type gets one number for received and one for sent, 0 to 13 in all.
			// Every number must stay below the 14 that getViewTypeCount reserves.
			if (message.getType() == IMMessage.IMType.TXT) {
				
				if(message.getBooleanAttribute(
						"em_is_big_expression", false))
					return message.getDirect() == IMMessage.IMDirect.RECEIVE ? 13
							: 12;
				else
					return message.getDirect() == IMMessage.IMDirect.RECEIVE ? 0
							: 1;
			}
			if (message.getType() == IMMessage.IMType.IMAGE) {
				return message.getDirect() == IMMessage.IMDirect.RECEIVE ? 5 : 2;

			}
			if (message.getType() == IMMessage.IMType.LOCATION) {
				return message.getDirect() == IMMessage.IMDirect.RECEIVE ? 4 : 3;
			}
			if (message.getType() == IMMessage.IMType.VOICE) {
				return message.getDirect() == IMMessage.IMDirect.RECEIVE ? 7 : 6;
			}
			if (message.getType() == IMMessage.IMType.VIDEO) {
				return message.getDirect() == IMMessage.IMDirect.RECEIVE ? 9 : 8;
			}
			if (message.getType() == IMMessage.IMType.FILE) {
				return message.getDirect() == IMMessage.IMDirect.RECEIVE ? 11 : 10;
			}
		}
		return -1;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		IMMessage message = getMessage(position);
		// A recycled view is reused as it is. getItemViewType separates types and directions, so a
		// recycled row is already the right kind and only needs setUpView.
		EaseChatRow row = (EaseChatRow)convertView;
		if (convertView == null) {
			row = createRow(context, message, position);
		} 
		row.setUpView(message, position, itemListener);
		return row;
	}

	@Override
	public int getViewTypeCount() {
		// For example, a provider reporting 3 types makes 17, which leaves room for types 14 to
		// 16.
		return rowProvider != null && rowProvider.getRowTypeCount() > 0 ? rowProvider
				.getRowTypeCount() + 14 : 14;
	}

	// what: 0 reloads the messages, 1 scrolls to the last one, 2 scrolls to arg1
	Handler messageHandler = new Handler() {
		private void reloadMessages() {
			List<IMMessage> msgs = conversation.getAllMessages();
			messages = msgs.toArray(new IMMessage[msgs.size()]);
			conversation.markAllMessagesAsRead();
			notifyDataSetChanged();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				reloadMessages();
				break;
			case 1:
				// scheduleRefresh posts this right after what 0 with the same delay, so messages
				// is already set when it runs. With no messages, nothing scrolls.
				if (messages.length > 0) {
					listView.setSelection(messages.length - 1);

				}
				break;
			case 2:
				int position = msg.arg1;
				listView.setSelection(position);
				break;
			default:
				break;
			}
		}
	};
}
