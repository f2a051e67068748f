/*
 * Creates a group from a name, a description, two checkboxes and a member list chosen on another
 * screen. Chosen user names arrive in onActivityResult as a JSON array; each one is looked up
 * through UserInfoLoader and added to members, the list that the grid's adapter shows. A create
 * button added to the title bar checks the name, then creates the group on a worker thread with
 * the member keys, an invitation text and a style taken from the checkboxes. Success broadcasts
 * "action_group_changed" and closes the screen, and failure shows a dialog.
 */
package com.calroria.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.exceptions.HyphenateException;
import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.model.ExtraData;
import com.calroria.model.ExtraParams;
import com.calroria.model.GroupOptions;
import com.calroria.ui.widget.EaseTitleBar;
import com.calroria.ui.widget.adapter.GroupPersonAdapter;
import com.calroria.util.UserInfoLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IMNewGroupActivity extends IMBaseActivity {
    /**
     * Set to this activity in onCreate so inner listeners and runnables can use it as a context.
     */
    private Context context;
    private EaseTitleBar titleBar;
    private EditText nameEdit;
    private EditText introEdit;
    private CheckBox publicCheckBox;
    private CheckBox inviterCheckBox;
    private TextView descView;
    private GridView gridView;
    private GroupPersonAdapter memberAdapter;
    /**
     * The same list object passed to memberAdapter in onCreate; it is cleared and refilled in
     * place and never replaced.
     */
    private List<ExtraParams> members;
    private ProgressDialog progressDialog;
    private View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The name is checked after trimming, so a name made only of spaces is rejected before
            // any dialog or thread starts.
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                new AlertDialog.Builder(context).setMessage("群组名不能为空！")
                        .setPositiveButton("知道了", null).create().show();
            } else {
                // Unlike the join screen, this progress dialog cannot be cancelled, so it stays up
                // until the worker posts its result.
                progressDialog = ProgressDialog.show(context, null, "正在创建群组，请稍候...", true, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String groupName = nameEdit.getText().toString().trim();
                        String introduction = introEdit.getText().toString();
                        final GroupOptions option = new GroupOptions();
                        // This local array hides the members field; it takes each chosen member's
                        // key in list order, so two chosen users give an array of length 2.
                        String[] members = new String[IMNewGroupActivity.this.members.size()];
                        for (int i = 0; i < IMNewGroupActivity.this.members.size(); i++) {
                            members[i] = IMNewGroupActivity.this.members.get(i).key;
                        }

                        option.maxUsers = 1000;
                        String inviteStr = getString(AppResources.string.invite_join_group);
                        // The invitation text is the current user's name, then the resource
                        // string, then the group name.
                        String inviteMessage = ImClientProvider.getClient().getCurrentUser() + inviteStr + groupName;
                        // Group style follows the "public" and "members may invite" options
                        if (publicCheckBox.isChecked()) {
                            // Public with invite checked gives PublicJoinNeedApproval and public
                            // alone gives PublicOpenJoin; private with invite checked gives
                            // PrivateMemberCanInvite and neither gives PrivateOnlyOwnerInvite.
                            option.style = inviterCheckBox.isChecked() ? EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval : EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
                        } else {
                            option.style = inviterCheckBox.isChecked() ? EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite : EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
                        }
                        try {
                            // Blocking call; both the success path and the exception path dismiss
                            // the progress dialog on the UI thread.
                            ImClientProvider.getClient().createGroup(groupName, introduction, members, inviteMessage, option);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    Toast.makeText(context, "创建群组成功！", Toast.LENGTH_LONG).show();
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_group_changed"));
                                    finish();
                                }
                            });
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    new AlertDialog.Builder(context)
                                            .setMessage("创建群组失败！")
                                            .setPositiveButton("知道了", null).create().show();
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled, and the data must carry a "retArray"
        // extra holding a JSON array of user names.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String retArray = data.getExtras().getString("retArray");
            try {
                // Clearing first makes a new pick replace the previous selection instead of adding
                // to it, and the grid empties at once even if parsing then fails.
                members.clear();
                memberAdapter.notifyDataSetChanged();
                final JSONArray jsonArray = new JSONArray(retArray);
                final List<String> names = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String userName = jsonArray.getString(i);
                    names.add(userName);
                }
                // The callback adds one member per name, keyed by names.get(index); label and
                // value are copied only when user data was found, and otherwise stay unset.
                UserInfoLoader.getInstance().loadUserInfo(getActivity(), names, new UserInfoLoader.UserInfoCallback() {
                    @Override
                    public void onLoaded(int index, ExtraData data) {
                        ExtraParams member = new ExtraParams();
                        member.count = 0;
                        member.key = names.get(index);
                        members.add(member);
                        if (data != null) {
                            member.label = data.key;
                            member.value = data.value;
                        }
                        // The adapter is refreshed once, when the callback for the last name
                        // arrives; with three names that is index 2.
                        if (index == names.size() - 1) {
                            memberAdapter.notifyDataSetChanged();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(AppResources.layout.activity_im_new_group);
        titleBar = (EaseTitleBar) findViewById(AppResources.id.easeTitleBar);
        nameEdit = (EditText) findViewById(AppResources.id.edName);
        introEdit = (EditText) findViewById(AppResources.id.edIntroduction);
        publicCheckBox = (CheckBox) findViewById(AppResources.id.cb_public);
        inviterCheckBox = (CheckBox) findViewById(AppResources.id.cb_member_inviter);
        descView = (TextView) findViewById(AppResources.id.second_desc);

        // The create button is placed at the right end of the title bar, vertically centred, with
        // white text on a transparent background.
        Button btnRight = new Button(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleBar.addView(btnRight, params);
        btnRight.setText("创建");
        btnRight.setBackgroundColor(Color.TRANSPARENT);
        btnRight.setTextColor(Color.WHITE);
        btnRight.setOnClickListener(createClickListener);

        // This listener only changes the description text; the group style is read from the
        // checkboxes when the create button is pressed.
        publicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    descView.setText(AppResources.string.join_need_owner_approval);
                } else {
                    descView.setText(AppResources.string.Open_group_members_invited);
                }
            }
        });

        gridView = (GridView) findViewById(AppResources.id.gridview);
        memberAdapter = new GroupPersonAdapter(context);
        gridView.setAdapter(memberAdapter);
        // The grid starts with an empty list until members are picked.
        members = new ArrayList<ExtraParams>();
        memberAdapter.setPersons(members);
    }
}
