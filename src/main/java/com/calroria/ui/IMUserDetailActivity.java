/*
 * Shows one user's avatar and nickname and offers four actions: send message, add friend, remove
 * friend and blacklist. Each button is visible only when its boolean intent extra is true.
 * onCreate looks up the "username" extra and stores the loader result in the user field, so every
 * listener reads user.label and needs that callback to have run first. The add, remove and
 * blacklist actions first show a progress dialog the user cannot dismiss. They then run the IM
 * client calls on a new thread, record the outcome in shared fields and post a UI runnable that
 * closes the dialog and then reports the outcome or finishes the activity.
 */
package com.calroria.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.exceptions.HyphenateException;
import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.model.ExtraData;
import com.calroria.util.ContactCache;
import com.calroria.util.UserInfoLoader;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.CircleImageView;

/**
 * 用户信息
 */
public class IMUserDetailActivity extends IMBaseActivity {

    /**
     * Holds the activity itself, so the anonymous listeners can build dialogs and intents.
     */
    Context context;
    /**
     * Set by the loader callback: label is the user name passed to every IM call and chat intent,
     * key is the avatar URL and value is the nickname.
     */
    ExtraData user;
    FinalBitmap imageLoader;

    // 视图
    CircleImageView avatarView;
    TextView nickNameView;
    Button sendMsgButton, addFriendButton, removeButton, blacklistButton;

    // 请求标志
    private ProgressDialog progressDialog;
    /**
     * Written on a worker thread and read in the runnable that thread posts afterwards; the
     * add-friend and blacklist flows share it.
     */
    boolean requestSucceeded;
    /**
     * Only the blacklist failure path sets this; an add-friend failure shows fixed text.
     */
    String errorMessage;

    // 发消息监听
    private View.OnClickListener sendMsgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens chat with chatType 1 and the user name as userId, then finishes so this screen
            // is not left beneath the chat.
            Intent intent = new Intent(context, IMChatActivity.class);
            intent.putExtra("chatType", 1);
            intent.putExtra("userId", user.label);
            startActivity(intent);
            finish();
        }
    };

    /**
     * 加好友监听
     */
    private View.OnClickListener addFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the contact cache first, so no request is sent for someone who is already a
            // friend.
            if (ContactCache.getInstance().isFriend(getActivity(), user.label)) {
                new AlertDialog.Builder(context).setMessage("对方已经是您的好友！")
                        .setPositiveButton("知道了", null).create().show();
                return;
            }
            final EditText reasonInput = new EditText(context);
            reasonInput.setHint("理由(最多50字)");
            reasonInput.setSelectAllOnFocus(true);
            // LengthFilter stops typing at 50 characters, matching the hint.
            reasonInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            AlertDialog alert = new AlertDialog.Builder(context)
                    .setTitle("加好友").setMessage("请求添加对方为好友").setView(reasonInput)
                    .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The true/false arguments make the dialog indeterminate and not
                            // cancelable, so it stays until the worker posts back.
                            progressDialog = ProgressDialog.show(context, null, "正在发送请求，请稍候...",
                                    true, false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // checkUser runs before addContact; if either throws
                                        // HyphenateException, the rest of the try block is skipped
                                        // and the failure dialog is shown.
                                        ImClientProvider.getClient().checkUser(user.label);
                                        ImClientProvider.getClient().addContact(user.label,
                                                reasonInput.getText().toString().trim());
                                        requestSucceeded = true;
                                    } catch (HyphenateException e) {
                                        e.printStackTrace();
                                        requestSucceeded = false;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Dismisses only a dialog that is still showing, then
                                            // reports the outcome saved on the worker thread.
                                            if (progressDialog != null
                                                    && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (requestSucceeded) {
                                                new AlertDialog.Builder(context)
                                                        .setMessage("发送请求成功，请耐心等待！")
                                                        .setPositiveButton("知道了", null).create().show();
                                            } else {
                                                new AlertDialog.Builder(context)
                                                        .setMessage("发送失败，请检查网络！")
                                                        .setPositiveButton("知道了", null).create().show();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }).setNegativeButton("取消", null).create();
            alert.show();
            // Asks for the soft keyboard to be shown with the dialog, so the reason field can be
            // typed into at once.
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    };

    /**
     * 删除好友监听
     */
    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(context)
                    .setMessage("是否删除该好友")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog = ProgressDialog.show(context, null, "正在删除好友，请稍候...",
                                    true, false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike the other two flows, this one records no outcome:
                                    // after the delete call and a pause, the UI thread closes the
                                    // dialog and the screen.
                                    ImClientProvider.getClient().deleteContact(user.label);
                                    try {
                                        // Pauses the worker thread for 1000 ms before posting
                                        // back, so the progress dialog stays up at least that
                                        // long.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null
                                                    && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            finish();
                                        }
                                    });
                                }
                            }).start();
                        }
                    }).setNegativeButton("否", null).create().show();
        }
    };

    /**
     * 移入黑名单监听
     */
    private View.OnClickListener blacklistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(context).setMessage("是否列入黑名单？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog = ProgressDialog.show(context, null, "正在列入黑名单，请稍候...",
                                    true, false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The contact is deleted before being blacklisted; if
                                        // deleteContact throws, addToBlackList is skipped and the
                                        // exception message is appended to the failure text.
                                        ImClientProvider.getClient().deleteContact(user.label);
                                        ImClientProvider.getClient().addToBlackList(user.label);
                                        requestSucceeded = true;
                                    } catch (HyphenateException e) {
                                        e.printStackTrace();
                                        requestSucceeded = false;
                                        errorMessage = e.getMessage();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog != null
                                                    && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (requestSucceeded) {
                                                // On success the screen closes without a message.
                                                finish();
                                            } else {
                                                new AlertDialog.Builder(context)
                                                        .setMessage("操作失败！" + errorMessage)
                                                        .setPositiveButton("知道了", null).create().show();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }).setNegativeButton("否", null).create().show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_im_user_detail);

        context = this;
        imageLoader = FinalBitmap.create(context);

        avatarView = (CircleImageView) findViewById(AppResources.id.cicImageview);
        nickNameView = (TextView) findViewById(AppResources.id.tvNickName);
        sendMsgButton = (Button) findViewById(AppResources.id.btnSendMsg);
        addFriendButton = (Button) findViewById(AppResources.id.btnAddFriend);
        removeButton = (Button) findViewById(AppResources.id.btnRemove);
        blacklistButton = (Button) findViewById(AppResources.id.btnBlacklist);

        // 获得传人的值, 并设置
        final String username = getIntent().getExtras().getString("username");
        boolean canSendMsg = getIntent().getExtras().getBoolean("canSendMsg");
        boolean canAddFriend = getIntent().getExtras().getBoolean("canAddFriend");
        boolean canRemove = getIntent().getExtras().getBoolean("canRemove");
        boolean canBlacklist = getIntent().getExtras().getBoolean("canBlacklist");
        // Loads a single user, so the position argument of the callback is not used.
        UserInfoLoader.getInstance().loadUserInfo(getActivity(), username, new UserInfoLoader.UserInfoCallback()
        {
            @Override
            public void onLoaded(int position, ExtraData user) {
                // Assigned even when the lookup returns null; the else branch then replaces the
                // null.
                IMUserDetailActivity.this.user = user;
                if (user != null) {
                    imageLoader.display(avatarView, user.key);
                    nickNameView.setText(user.value);
                } else {
                    // 查不到用户信息时只保留用户名
                    IMUserDetailActivity.this.user = new ExtraData();
                    IMUserDetailActivity.this.user.label = username;
                }
            }
        });

        // Bundle.getBoolean returns false for a missing key, so any flag left out of the intent
        // hides its button.
        sendMsgButton.setVisibility(canSendMsg ? View.VISIBLE : View.GONE);
        addFriendButton.setVisibility(canAddFriend ? View.VISIBLE : View.GONE);
        removeButton.setVisibility(canRemove ? View.VISIBLE : View.GONE);
        blacklistButton.setVisibility(canBlacklist ? View.VISIBLE : View.GONE);

        // Only these two buttons are put into selected state; nothing in this class reads that
        // state back.
        sendMsgButton.setSelected(true);
        addFriendButton.setSelected(true);

        sendMsgButton.setOnClickListener(sendMsgListener);
        addFriendButton.setOnClickListener(addFriendListener);
        removeButton.setOnClickListener(removeListener);
        blacklistButton.setOnClickListener(blacklistListener);
    }

}
