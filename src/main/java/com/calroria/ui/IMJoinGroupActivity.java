/*
 * Shows a group's name and description fetched from the server by id, then offers either a
 * membership application or a direct join depending on what the server reports about the group.
 * onCreate reads the group id and calls loadGroupInfo, which fetches on a worker thread and then,
 * on the UI thread, fills the views, reveals the join button and attaches one of two click
 * listeners. Each network request runs on a new thread and passes its outcome through the shared
 * requestSucceeded field to a runnable posted back with runOnUiThread. A successful direct join
 * broadcasts "action_group_changed" and replaces this screen with IMGroupInfoActivity.
 */
package com.calroria.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.exceptions.HyphenateException;
import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.model.GroupDetail;

public class IMJoinGroupActivity extends IMBaseActivity {
    private TextView nameView;
    private TextView introView;
    private EditText reasonEdit;
    private Button joinButton;
    /**
     * Taken from the launching intent's "groupId" extra and passed unchanged to every server call
     * on this screen.
     */
    private String groupId;
    private GroupDetail groupInfo;
    /**
     * Holds whichever progress dialog was shown most recently; the dialogs are cancelable, so each
     * continuation dismisses it only if it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on a worker thread and read in the runnable that the same worker posts afterwards;
     * all three requests share this one field.
     */
    private boolean requestSucceeded;
    /**
     * Set only when a direct join fails, and appended to the text of the failure dialog.
     */
    private String errorMessage;

    /**
     * Fetches the group details off the UI thread; on failure the dialog offers a retry, which
     * calls this method again with a new progress dialog, or an exit, which finishes the activity.
     */
    private void loadGroupInfo() {
        progressDialog = ProgressDialog.show(this, null, "加载群资料，请稍候...", true, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking server call; if it throws, groupInfo keeps its earlier value and
                    // the request is marked failed.
                    groupInfo = ImClientProvider.getClient().getGroupFromServer(groupId);
                    requestSucceeded = true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    requestSucceeded = false;
                }
                // Views may only be changed on the UI thread, so the result is applied in a posted
                // runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (requestSucceeded) {
                            nameView.setText(groupInfo.getGroupName());
                            // A null or empty description shows a placeholder text instead of
                            // leaving the field blank.
                            if (!TextUtils.isEmpty(groupInfo.getDescription())) {
                                introView.setText(groupInfo.getDescription());
                            } else {
                                introView.setText("（暂无群简介）");
                            }
                            // The button is made visible here, after a successful load, so a click
                            // listener is attached before anyone can press it.
                            joinButton.setVisibility(View.VISIBLE);
                            joinButton.setSelected(true);
                            // When isMembersOnly is true the reason field is shown and a click
                            // sends an application; otherwise a click joins directly.
                            if (groupInfo.isMembersOnly()) {
                                joinButton.setText("申请加入");
                                reasonEdit.setVisibility(View.VISIBLE);
                                joinButton.setOnClickListener(applyClickListener);
                            } else {
                                joinButton.setText("直接加入");
                                joinButton.setOnClickListener(directJoinClickListener);
                            }
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("获取资料失败，请检查网络！")
                                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadGroupInfo();
                                        }
                                    }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends a join application with the entered reason; success only shows a dialog and leaves the
     * user on this screen.
     */
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressDialog = ProgressDialog.show(getActivity(), null, "正在申请中，请稍候...", true, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The reason is trimmed, and an empty result is replaced by a placeholder, so
                    // a field holding only spaces still sends a non-empty message.
                    String msg = reasonEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "（无）";
                    }
                    try {
                        ImClientProvider.getClient().applyJoinGroup(groupId, msg);
                        requestSucceeded = true;
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        requestSucceeded = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (requestSucceeded) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("申请成功，请耐心等待群主批准！")
                                        .setPositiveButton("知道了", null).create().show();
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("申请失败，请检查网络！")
                                        .setPositiveButton("知道了", null).create().show();
                            }
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * Joins the group without approval; on success the user moves to the group's info screen.
     */
    private View.OnClickListener directJoinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressDialog = ProgressDialog.show(getActivity(), null, "正在申请中，请稍候...", true, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImClientProvider.getClient().joinGroup(groupId);
                        requestSucceeded = true;
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        requestSucceeded = false;
                        errorMessage = e.getMessage();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            if (requestSucceeded) {
                                // Tells local receivers registered for "action_group_changed" that
                                // the user's groups changed before this screen closes.
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_group_changed"));
                                Intent intent = new Intent(getActivity(), IMGroupInfoActivity.class);
                                intent.putExtra("groupId", groupId);
                                startActivity(intent);
                                // Finishing after startActivity keeps the join screen out of the
                                // back stack.
                                finish();
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("加入失败！" + errorMessage)
                                        .setPositiveButton("知道了", null).create().show();
                            }
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_im_join_group);
        nameView = (TextView) findViewById(AppResources.id.tvName);
        introView = (TextView) findViewById(AppResources.id.tvIntroduction);
        reasonEdit = (EditText) findViewById(AppResources.id.edReason);
        joinButton = (Button) findViewById(AppResources.id.btnCenter);

        // The launching intent must carry extras with a "groupId" string; loading starts as soon
        // as the views are bound.
        groupId = getIntent().getExtras().getString("groupId");
        loadGroupInfo();
    }
}
