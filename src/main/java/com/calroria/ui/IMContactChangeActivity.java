/*
 * Shows the friend and group invitation messages kept by ChatManager as a list, last stored first,
 * with a right-aligned title-bar action that opens contact search. refreshContacts loads the list,
 * marks unread messages read, saves only if any flag changed, and redraws the list. It runs once
 * in onCreate and again whenever the local broadcast receiver sees "action_contact_changed" or
 * "action_group_changed". Rows with status 3 (friend request) or 8 (group application) get two
 * buttons whose tags carry the request data. The matching click listener calls the IM client on a
 * worker thread, sets a final status, saves, and broadcasts one of those actions, so the list
 * reloads. The progressDialog, success and errorMessage fields are shared between each worker
 * thread and the UI runnable it posts.
 */
package com.calroria.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.exceptions.HyphenateException;
import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.model.InvitationMessage;
import com.calroria.ui.widget.EaseTitleBar;
import com.calroria.util.ChatManager;
import com.calroria.util.ContactCache;
import com.calroria.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.CircleImageView;

public class IMContactChangeActivity extends IMBaseActivity {

	/**
	 * Set to this in onCreate; the adapter uses it to inflate rows, and the listeners use it for
	 * dialogs and broadcasts.
	 */
	Context context;
	FinalBitmap imageLoader;
	EaseTitleBar titleBar;
	ListView listView;
	/**
	 * Replaced with a new list on each refreshContacts call and null until the first one; the
	 * adapter reads it back to front.
	 */
	List<InvitationMessage> contacts;

	/**
	 * Written by a listener's worker thread and read by the runnable that thread posts to the UI;
	 * all four listeners share it.
	 */
	boolean success;
	/**
	 * Set only by the two reject listeners when their call throws, and shown in their failure
	 * alert.
	 */
	String errorMessage;

	/**
	 * Holds the dialog of the latest click; the posted runnable dismisses it only if it is still
	 * showing.
	 */
	private ProgressDialog progressDialog;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver receiver;
	private BaseAdapter adapter = new BaseAdapter() {
		//倒叙排列
		public InvitationMessage getContactAt(int position) {
			// Maps list positions in reverse: with 5 messages, position 0 reads index 4 and
			// position 4 reads index 0.
			return contacts.get(contacts.size() - 1 - position);
		}

		@Override
		public int getCount() {
			// The adapter is attached before the first refreshContacts, so the list may ask for a
			// count while contacts is still null; that case reports 0.
			return contacts==null? 0 : contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return getContactAt(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The first time a recycled row is used, its tag holds no holder yet, so the holder is
			// created and stored once per row view.
			if (convertView==null) {
				convertView = LayoutInflater.from(context).inflate(AppResources.layout.list_item_contact_change, null);
			}
			// 避免多次调用findviewbyid
			ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ContactViewHolder();
				holder.avatar = (CircleImageView) convertView.findViewById(AppResources.id.cicImageview);
				holder.nameView = (TextView) convertView.findViewById(AppResources.id.tvName);
				holder.contentView = (TextView) convertView.findViewById(AppResources.id.tvContent);
				holder.timeView = (TextView) convertView.findViewById(AppResources.id.tvTime);
				holder.dirView = convertView.findViewById(AppResources.id.vDir);
				holder.leftButton = (Button) convertView.findViewById(AppResources.id.btn0);
				holder.rightButton = (Button) convertView.findViewById(AppResources.id.btn1);
				convertView.setTag(holder);
			}

			InvitationMessage contact = getContactAt(position);
			imageLoader.display(holder.avatar, contact.avatar);
			holder.timeView.setText(TimeFormatter.formatTime(getActivity(), contact.time));
			// Cases 1 to 15 each set the content text, name, arrow and button visibility again,
			// because a recycled row may still show another status's layout. Only cases 3 and 8
			// show buttons.
			switch (contact.status) {
				case 1:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("拒绝您的请求");
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 2:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("接受您的请求");
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 3:
					holder.contentView.setVisibility(View.VISIBLE);
					// The reason is added after a colon only when it is non-empty;
					// TextUtils.isEmpty also treats null as empty. Reason "hi" gives the base text
					// + ":hi", and no reason gives the base text alone.
					holder.contentView.setText("想添加您为好友" + (TextUtils.isEmpty(contact.reason) ? "" : ":"+contact.reason));
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.VISIBLE);
					holder.leftButton.setVisibility(View.VISIBLE);
					holder.rightButton.setVisibility(View.VISIBLE);
					holder.leftButton.setText("拒绝");
					holder.rightButton.setText("接受");
					holder.leftButton.setSelected(false);
					holder.rightButton.setSelected(true);
					// Both buttons carry the requester's username (contact.from). acceptListener
					// and rejectListener read it back with getTag().toString().
					holder.leftButton.setTag(contact.from);
					holder.leftButton.setOnClickListener(rejectListener);
					holder.rightButton.setTag(contact.from);
					holder.rightButton.setOnClickListener(acceptListener);
					convertView.setClickable(false);
					break;
				case 4:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("不再是您的好友");
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 5:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("成为您的好友");
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 6:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("您已接受" + contact.name + "的请求");
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 7:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("您已拒绝" + contact.name + "的请求");
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 8:
					holder.contentView.setVisibility(View.VISIBLE);
					// Here groupInviter is used as the person's name and contact.name as the group
					// name, and the name line shows groupInviter.
					holder.contentView.setText(contact.groupInviter + "想加入您的" + contact.name + (TextUtils.isEmpty(contact.reason) ? "" : ":" + contact.reason));
					holder.nameView.setText(contact.groupInviter);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.VISIBLE);
					holder.rightButton.setVisibility(View.VISIBLE);
					holder.leftButton.setSelected(false);
					holder.rightButton.setSelected(true);
					// Group rows tag the whole message, because the listeners need both from and
					// groupId and then write the new status onto this same object.
					holder.rightButton.setTag(contact);
					holder.rightButton.setOnClickListener(acceptGroupListener);
					holder.leftButton.setTag(contact);
					holder.leftButton.setOnClickListener(rejectGroupListener);
					convertView.setClickable(false);
					break;
				case 9:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("您接受了" + contact.groupInviter + "加入" + contact.name);
					holder.nameView.setText(contact.groupInviter);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 10:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("您拒绝了" + contact.groupInviter + "加入" + contact.name);
					holder.nameView.setText(contact.groupInviter);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 11:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("拒绝您的加群申请" + (TextUtils.isEmpty(contact.reason) ? "" : "：" + contact.reason));
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 12:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("接受您的加群申请！");
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 13:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("你被踢出群组！");
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 14:
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText("群组已被解散！");
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				case 15:
					holder.contentView.setVisibility(View.VISIBLE);
					// Unlike cases 8 to 10, the name line shows contact.name here while the
					// inviter appears only in the content text.
					holder.contentView.setText("您被" + contact.groupInviter + "拉入群组");
					holder.nameView.setText(contact.name);
					holder.dirView.setVisibility(View.INVISIBLE);
					holder.leftButton.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.GONE);
					convertView.setClickable(false);
					break;
				default:
					break;
			}
			return convertView;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.layout.activity_im_contact_change);
		context = this;
		imageLoader = FinalBitmap.create(this);
		titleBar = (EaseTitleBar) findViewById(AppResources.id.easeTitleBar);
		// Builds the title-bar action in code: a white, centered label with right padding, added
		// as a child of the title bar.
		TextView view = new TextView(this);
		view.setText("添加朋友");
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 0, 20, 0);
		view.setTextSize(16.0f);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Pins the added title-bar view to the right edge.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		view.setLayoutParams(lp);
		titleBar.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), IMContactSearchActivity.class);
				intent.putExtra("KEY_WORD_HINT", "填写关键字查找用户");
				intent.putExtra("SEARCH_TYPE", "TYPE_CHAT");
				// Copies the cached contact names into an ArrayList, because
				// putStringArrayListExtra accepts only that type. The search screen receives them
				// under "FRIENDS_DATA".
				ArrayList<String> friends = new ArrayList<String>(ContactCache.getInstance().getContactNames(getActivity()));
				intent.putStringArrayListExtra("FRIENDS_DATA", friends);
				startActivity(intent);
			}
		});
		listView = (ListView) findViewById(AppResources.id.listview);
		// Attaching the adapter before refreshContacts means the first layout pass sees a count of
		// 0, not a null list.
		listView.setAdapter(adapter);
		refreshContacts();
		// Listens for the same two action strings the listeners pass to notifyChanged, so a
		// handled invitation triggers a full reload.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action_contact_changed");
		myIntentFilter.addAction("action_group_changed");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//刷新页面
				refreshContacts();
			}
		};
		broadcastManager.registerReceiver(receiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so no reload runs after the activity
		// is destroyed.
		broadcastManager.unregisterReceiver(receiver);
	}

	private void refreshContacts(){
		//获取通知列表
		contacts = ChatManager.getInstance().getInvitationMessages(getActivity());
		boolean hasUnreadMessage = false;
		//将未读消息更改为已读
		for (InvitationMessage msg : contacts) {
			if (!msg.read) {
				msg.read = true;
				hasUnreadMessage = true;
			}
		}
		// Saves only when at least one message changed from unread to read. Opening the screen
		// with every message already read causes no write.
		if (hasUnreadMessage) {
			ChatManager.getInstance().saveInvitations(getActivity());
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 接受好友请求
	 */
	private View.OnClickListener acceptListener = new View.OnClickListener() {
		@Override
		public void onClick(final View btn) {
			// The dialog is indeterminate and cannot be cancelled, so it stays up until the posted
			// runnable dismisses it.
			progressDialog = ProgressDialog.show(context, null, "请稍候...", true, false);
			//获取按钮的tag信息，为请求用户的username。
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The tag set by the adapter's status 3 case is read inside the worker
						// thread, so the network calls never run on the UI thread.
						String username = btn.getTag().toString();
						//调用sdk的同意方法
						ImClientProvider.getClient().acceptInvitation(username);
						ImClientProvider.getClient().addContact(username);
						//修改状态并保存
						InvitationMessage msg = ChatManager.getInstance().findInvitation(getActivity(), username);
						// Status 6 makes the row render with the accepted text and no buttons
						// after the broadcast-driven reload.
						msg.status = 6;
						ChatManager.getInstance().saveInvitations(getActivity());
						success = true;
						//发送广播通知页面刷新
						ChatManager.getInstance().notifyChanged(context, msg, "action_contact_changed");
					} catch (HyphenateException e) {
						e.printStackTrace();
						success = false;
					}
					// The dialog and alert must be touched on the UI thread, so the result is
					// posted there after the work finishes.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if (!success) {
								// This failure alert shows a fixed message; only the reject
								// listeners add the exception text.
								new AlertDialog.Builder(context).setMessage("操作失败，请检查网络！").setPositiveButton("知道了", null).create().show();
							}
						}
					});
				}
			}).start();
		}
	};

	/**
	 * 拒绝好友请求
	 */
	private View.OnClickListener rejectListener = new View.OnClickListener() {
		@Override
		public void onClick(final View btn) {
			progressDialog = ProgressDialog.show(context, null, "请稍候...", true, false);
			//获取按钮的tag信息，为请求用户的username。
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String username = btn.getTag().toString();
						//调用sdk的拒绝方法
						ImClientProvider.getClient().declineInvitation(username);
						//修改状态并保存
						InvitationMessage msg = ChatManager.getInstance().findInvitation(getActivity(), username);
						// Status 7 is the declined state, which the adapter draws without buttons.
						msg.status = 7;
						ChatManager.getInstance().saveInvitations(getActivity());
						success = true;
						//发送广播通知页面刷新
						ChatManager.getInstance().notifyChanged(context, msg, "action_contact_changed");
					} catch (HyphenateException e) {
						e.printStackTrace();
						success = false;
						errorMessage = e.getMessage();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if (!success) {
								// errorMessage was set by the catch block above before this
								// runnable was posted.
								new AlertDialog.Builder(context).setMessage("操作失败！" + errorMessage).setPositiveButton("知道了", null).create().show();
							}
						}
					});
				}
			}).start();
		}
	};

	/**
	 * 接受群请求
	 */
	private View.OnClickListener acceptGroupListener = new View.OnClickListener() {
		@Override
		public void onClick(final View btn) {
			// The tag is the InvitationMessage stored by the adapter's status 8 case, read on the
			// UI thread before the worker starts.
			final InvitationMessage invitation = (InvitationMessage)btn.getTag();
			progressDialog = ProgressDialog.show(context, null, "请稍候...", true, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Takes the applicant (from) first and the group id second.
						// declineGroupApplication below takes them in the opposite order.
						ImClientProvider.getClient().acceptJoinApplication(invitation.from, invitation.groupId);
						// The status is written onto the tagged message itself, then
						// saveInvitations persists the stored invitations. Status 9 renders as the
						// accepted group text with no buttons.
						invitation.status = 9;
						ChatManager.getInstance().saveInvitations(getActivity());
						// Uses the group action string, which the receiver registered in onCreate
						// also handles.
						ChatManager.getInstance().notifyChanged(context, invitation, "action_group_changed");
						success = true;
					} catch (HyphenateException e) {
						e.printStackTrace();
						success = false;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if (!success) {
								new AlertDialog.Builder(context).setMessage("操作失败，请检查网络！").setPositiveButton("知道了", null).create().show();
							}
						}
					});
				}
			}).start();
		}
	};

	/**
	 * 拒绝群请求
	 */
	private View.OnClickListener rejectGroupListener = new View.OnClickListener() {
		@Override
		public void onClick(final View btn) {
			final InvitationMessage invitation = (InvitationMessage)btn.getTag();
			progressDialog = ProgressDialog.show(context, null, "请稍候...", true, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Takes the group id first, then the applicant, then a reason string.
						ImClientProvider.getClient().declineGroupApplication(invitation.groupId, invitation.from, "");
						// Status 10 is the declined group state, drawn without buttons.
						invitation.status = 10;
						ChatManager.getInstance().saveInvitations(getActivity());
						ChatManager.getInstance().notifyChanged(context, invitation, "action_group_changed");
						success = true;
					} catch (HyphenateException e) {
						e.printStackTrace();
						errorMessage = e.getMessage();
						success = false;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							if (!success) {
								new AlertDialog.Builder(context).setMessage("操作失败！" + errorMessage).setPositiveButton("知道了", null).create().show();
							}
						}
					});
				}
			}).start();
		}
	};

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs once per recycled row
	 * view, not on every getView.
	 */
	private static class ContactViewHolder {
		CircleImageView avatar;
		TextView nameView;
		TextView contentView;
		TextView timeView;
		/**
		 * Made visible only for status 3 rows; every other case hides it.
		 */
		View dirView;
		Button leftButton;
		Button rightButton;
	}



}
