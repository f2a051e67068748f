/*
 * Shows one chat group's details and lets the user act on it through the ImClient: load the group,
 * open its chat, invite people, change roles, rename, edit the description, kick members, leave or
 * dissolve. onCreate reads the group id and calls loadGroupInfo. That method fetches the group on
 * a worker thread and builds the members list in the order owner, admins, ordinary members, then
 * works out isOwner and selfMember. Those two values decide which grid tiles, menu items and
 * editors appear. Each server action follows one pattern: show progressDialog, call the client on
 * a new thread, write the shared success field, then post a runnable to the UI thread that
 * dismisses the spinner and reads success.
 */
package com.calroria.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.exceptions.HyphenateException;
import com.calroria.R;
import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.model.ExtraData;
import com.calroria.model.ExtraParams;
import com.calroria.model.GroupDetail;
import com.calroria.ui.widget.EaseTitleBar;
import com.calroria.util.ContactCache;
import com.calroria.util.UserInfoLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;

public class IMGroupInfoActivity extends IMBaseActivity {
    private EaseTitleBar titleBar;
    private TextView nameView;
    private TextView introView;
    private Button centerButton;
    private GridView gridView;

    /**
     * Read from the launching intent's groupId extra in onCreate. Loading, inviting, renaming,
     * editing and the change broadcast use it directly, while the other actions use
     * groupInfo.getGroupId().
     */
    private String groupId;
    /**
     * Null until a load assigns it; getCount checks it, so no add tile is counted before then.
     */
    private GroupDetail groupInfo;
    /**
     * Built by loadGroupInfo. In each entry, key is the user name, value the shown name, label the
     * string handed to the image loader, and count the role: 2 owner, 1 admin, 0 ordinary member.
     */
    private List<ExtraParams> members;
    /**
     * Request code for the person picker; onActivityResult only acts on results that carry this
     * code.
     */
    private int requestCode = 1;

    private FinalBitmap imageLoader;
    /**
     * Set by each loadGroupInfo to whether the group's owner equals the current user. It gates the
     * owner menu items, the name and description editors, adding members directly instead of
     * inviting them, and the dissolve option.
     */
    private boolean isOwner = false;

    /**
     * The current user's own entry, which is the first members entry whose key matches. Its count
     * is the rank compared when deciding whether the kick item is offered.
     */
    private ExtraParams selfMember;

    /**
     * Grid adapter over members, plus one optional add tile after the last member.
     */
    private BaseAdapter memberAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Example: an owner viewing a group with 5 entries gets 6 tiles, while an ordinary
            // member of a group that disallows invites gets 5.
            int count = 0;
            if (groupInfo != null) {
                if (isOwner || groupInfo.isMemberAllowToInvite()) {
                    count++;
                }
            }
            if (members != null) {
                count += members.size();
            }

            return count;
        }

        // Positions past the end of members return null, which getView treats as the add tile.
        // Since that tile is the only extra count, it always sits at the last position.
        public ExtraParams getMemberAt(int position) {
            if (members != null && position < members.size()) {
                return members.get(position);
            }
            return null;
        }

        @Override
        public Object getItem(int position) {
            return getMemberAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and the ViewHolder kept in the view's tag avoids
            // repeating findViewById on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_item_group_person, null);
            }
            // A freshly inflated view has no tag yet, so the holder is built once and stored on
            // it.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.ivAvatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvNickName);
                convertView.setTag(holder);
            }

            ExtraParams member = getMemberAt(position);

            // Add tile. A recycled view may have shown a member before, so the text, the badge and
            // the click listener are all reset here.
            if (member == null) {
                holder.nameView.setText("");
                holder.avatarView.setImageResource(R.drawable.icon_add_group_person);
                holder.nameView.setCompoundDrawables(null, null, null, null);
                convertView.setOnClickListener(addMemberListener);
            } else {
                imageLoader.display(holder.avatarView, member.label);
                holder.nameView.setText(member.value);

                Drawable drawable = null;
                // Role badge: count 2 gets the owner icon, count 1 the admin icon, and 0 gets no
                // icon.
                if (member.count == 2) {
                    drawable = getResources().getDrawable(R.drawable.im_group_owner);
                } else if (member.count == 1) {
                    drawable = getResources().getDrawable(R.drawable.im_group_admin);
                }

                if (drawable != null) {
                    // setCompoundDrawables uses the drawable's existing bounds, so the bounds are
                    // set to its minimum size or the badge would not show.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
                // Passing null clears a badge left over from a recycled tile.
                holder.nameView.setCompoundDrawables(drawable, null, null, null);
                // memberClickListener reads the member back from this avatar tag, so the tag must
                // be set on every member tile.
                holder.avatarView.setTag(member);
                convertView.setOnClickListener(memberClickListener);
            }

            return convertView;
        }
    };

    private View.OnClickListener memberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped member comes from the avatar's tag set in getView, not from the position.
            final ExtraParams member = (ExtraParams) v.findViewById(R.id.ivAvatar).getTag();
            ImClient client = ImClientProvider.getClient();

            // 如果是自己不处理
            if (client.getCurrentUser().equals(member.key)) {
                return;
            }

            // Builds the menu: view profile for everyone. Ownership transfer and the admin toggle
            // appear only for the owner; a target with count 0 gets grant, and any other count
            // gets revoke. Kick appears only when the viewer outranks the target.
            final List<String> list = new ArrayList<String>();
            list.add("查看用户资料");

            if (isOwner) {
                list.add("群组所有权给他（她）");
                if (member.count == 0) {
                    list.add("添加管理员权限");
                } else {
                    list.add("移除管理员权限");
                }
            }

            // Ranks are compared by count. Example: an admin (1) may kick an ordinary member (0)
            // but not another admin (1) or the owner (2). A null selfMember, meaning the user was
            // not found, never gets the kick item.
            if (selfMember != null && selfMember.count > member.count) {
                list.add("踢出群组");
            }

            list.add("取消");
            // AlertDialog.Builder.setItems takes an array, so the list is copied into items in the
            // same order.
            final String[] items = new String[list.size()];
            for (int i = 0; i < list.size(); ++i) {
                items[i] = list.get(i);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The chosen item is matched by its text, so these strings must stay identical to the
            // ones added above. The cancel item matches nothing and only closes the dialog.
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String item = items[which];
                    if (item.equals("查看用户资料")) {
                        showMemberDetail(member);
                    } else if (item.equals("群组所有权给他（她）")) {
                        transferOwner(member);
                    } else if (item.equals("添加管理员权限")) {
                        grantAdmin(member);
                    } else if (item.equals("移除管理员权限")) {
                        revokeAdmin(member);
                    } else if (item.equals("踢出群组")) {
                        removeMember(member);
                    }
                }
            });
            builder.setCancelable(true).show();
        }

    };

    /**
     * Opens the user detail screen with flags chosen by friendship: a friend can be messaged,
     * removed or blacklisted, and a non-friend can only be added.
     */
    private void showMemberDetail(ExtraParams member) {
        Intent intent = new Intent(this, IMUserDetailActivity.class);
        boolean isFriend = ContactCache.getInstance().isFriend(getActivity(), member.key);
        intent.putExtra("username", member.key);
        intent.putExtra("canSendMsg", isFriend);
        intent.putExtra("canAddFriend", !isFriend);
        intent.putExtra("canRemove", isFriend);
        intent.putExtra("canBlacklist", isFriend);
        startActivity(intent);
    }

    /**
     * Title bar menu. onCreate hides it until a load succeeds, so groupInfo and isOwner are known
     * here. The owner is offered dissolve and anyone else leave, each behind a second confirmation
     * dialog.
     */
    private View.OnClickListener titleRightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String[] finalOptions;

            if (isOwner) {
                finalOptions = new String[]{"解散群组", "取消"};
            } else {
                finalOptions = new String[]{"退出群组", "取消"};
            }

            new AlertDialog.Builder(getActivity()).setItems(finalOptions, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int option) {
                    // The option index maps back into finalOptions, and the matching below is
                    // again by text.
                    dialog.dismiss();
                    String chosen = finalOptions[option];

                    if (chosen.equals("解散群组")) {
                        // 解散群组
                        new AlertDialog.Builder(getActivity()).setMessage("是否确定解散群组？解散后不可恢复！").setNegativeButton("取消", null).setPositiveButton("解散", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dissolveGroup();
                            }
                        }).create().show();
                    } else if (chosen.equals("退出群组")) {
                        // 退出群组
                        new AlertDialog.Builder(getActivity()).setMessage("是否确定退出群组？").setNegativeButton("取消", null).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                leaveGroup();
                            }
                        }).create().show();
                    }
                }
            }).setCancelable(true).show();
        }
    };

    /**
     * Opens the person picker and passes the current members' user names as a JSON array string.
     * The picker's result comes back to onActivityResult under requestCode.
     */
    private View.OnClickListener addMemberListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 注意这里的参数是用户名列表，而不是显示的用户昵称列表

            JSONArray jsUserArray = new JSONArray();
            for (ExtraParams member : members) {
                jsUserArray.put(member.key);
            }

            Intent intent = new Intent(getActivity(), IMPickPersonActivity.class);
            intent.putExtra("usernameList", jsUserArray.toString());
            intent.putExtra("deleteSelection", true);

            startActivityForResult(intent, requestCode);
        }
    };

    private View.OnClickListener chatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isChatting = getIntent().getExtras().getBoolean("isChatting", false);

            // 从聊天界面进入时直接返回，否则打开群聊
            if (isChatting) {
                finish();
            } else {
                // Opens the group chat with chatType 2 and the group id as userId, then closes
                // this screen either way.
                Intent intent = new Intent(getActivity(), IMChatActivity.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("userId", groupInfo.getGroupId());
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Puts the picked user names into the group: the owner adds them directly, and anyone else
     * sends invitations. The parameter shadows the members field, which is why the callback below
     * reaches the list through IMGroupInfoActivity.this.
     */
    private void inviteMembers(final String[] members) {
        // The spinner is cancelable, so the user can close it while the request runs; the UI
        // runnable then skips dismissing a dialog that is no longer showing.
        progressDialog = ProgressDialog.show(this, null, "正在邀请，请稍候...", true, true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient client = ImClientProvider.getClient();
                try {
                    if (isOwner) {
                        client.addGroupMembers(groupId, members);
                    } else {
                        client.inviteUsers(groupId, members);
                    }

                    // Written before the UI runnable is posted, so that runnable reads this call's
                    // outcome.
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

                        if (success) {
                            // On success, each new name gets a count-0 entry appended when its
                            // info arrives, with a grid refresh each time. If no data comes back,
                            // the entry keeps only its key.
                            UserInfoLoader.getInstance().loadUserInfo(getActivity(), members.length, new UserInfoLoader.UserNameProvider() {
                                        @Override
                                        public String getUserName(int index) {
                                            return members[index];
                                        }
                                    }, new UserInfoLoader.UserInfoCallback() {
                                        @Override
                                        public void onLoaded(int index, ExtraData data) {
                                            ExtraParams member = new ExtraParams();
                                            member.key = members[index];
                                            member.count = 0;

                                            if (data != null) {
                                                member.value = data.value;
                                                member.label = data.key;
                                            }

                                            IMGroupInfoActivity.this.members.add(member);
                                            memberAdapter.notifyDataSetChanged();
                                        }
                                    }
                            );

                            Toast.makeText(getActivity(), "邀请成功", Toast.LENGTH_LONG).show();
                        } else {
                            new AlertDialog.Builder(getActivity()).setMessage("邀请失败，请检查网络！").setPositiveButton("知道了", null).create().show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Hands ownership to the member. The success dialog can only be closed through its button,
     * which reloads the group so isOwner, the roles, the editors and the menus reflect the new
     * owner.
     */
    private void transferOwner(final ExtraParams member) {
        progressDialog = ProgressDialog.show(this, null, "正在转移群主身份，请稍候...", true, true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient client = ImClientProvider.getClient();
                try {
                    client.changeOwner(groupInfo.getGroupId(), member.key);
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

                        if (success) {
                            new AlertDialog.Builder(getActivity()).setMessage("操作成功，" + member.value + "成为新群主！").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadGroupInfo();
                                }
                            }).setCancelable(false).create().show();
                        } else {
                            new AlertDialog.Builder(getActivity()).setMessage("转移群主身份失败，请检查网络！").setPositiveButton("知道了", null).create().show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Makes the member an admin. On success only the local count becomes 1 and the grid redraws to
     * show the badge; nothing is reloaded.
     */
    private void grantAdmin(final ExtraParams member) {
        progressDialog = ProgressDialog.show(this, null, "正在赋予权限，请稍候...", true, true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient client = ImClientProvider.getClient();
                try {
                    client.addGroupAdmin(groupInfo.getGroupId(), member.key);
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

                        if (success) {
                            member.count = 1;
                            memberAdapter.notifyDataSetChanged();
                        } else {
                            new AlertDialog.Builder(getActivity()).setMessage("赋予权限失败，请检查网络！").setPositiveButton("知道了", null).create().show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * On success the local count drops back to 0, so the badge disappears and the owner's menu
     * offers grant again.
     */
    private void revokeAdmin(final ExtraParams member) {
        progressDialog = ProgressDialog.show(this, null, "正在取消权限，请稍候...", true, true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient client = ImClientProvider.getClient();
                try {
                    client.removeGroupAdmin(groupInfo.getGroupId(), member.key);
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

                        if (success) {
                            member.count = 0;
                            memberAdapter.notifyDataSetChanged();
                        } else {
                            new AlertDialog.Builder(getActivity()).setMessage("取消权限失败，请检查网络！").setPositiveButton("知道了", null).create().show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Owner-only rename dialog, prefilled with the current name and fully selected so typing
     * replaces it.
     */
    private View.OnClickListener editNameListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final EditText input = new EditText(getActivity());
            input.setHint("必填");
            input.setText(nameView.getText().toString());
            input.selectAll();

            new AlertDialog.Builder(getActivity()).setMessage("修改群名").setView(input).setPositiveButton("修改", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String name = input.getText().toString().trim();
                    // A name that is blank after trimming is rejected before any request is made.
                    if (TextUtils.isEmpty(name)) {
                        new AlertDialog.Builder(getActivity()).setMessage("群名不能为空！").setPositiveButton("知道了", null).create().show();
                    } else {
                        progressDialog = ProgressDialog.show(getActivity(), null, "正在修改，请稍候...", true, true);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ImClient client = ImClientProvider.getClient();
                                try {
                                    client.changeGroupName(groupId, name);
                                    success = true;
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                    success = false;
                                    // Kept so the failure dialog on the UI thread can show the
                                    // client's message.
                                    errorMessage = e.getMessage();
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        // Unlike notifyGroupChanged, the broadcast sent here
                                        // carries no action or id extras.
                                        if (success) {
                                            // 发送群信息修改广播通知
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_group_changed"));
                                            nameView.setText(name);
                                        } else {
                                            new AlertDialog.Builder(getActivity()).setMessage("修改失败！" + errorMessage).setPositiveButton("知道了", null).create().show();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }).setNeutralButton("取消", null).create().show();
        }
    };

    /**
     * Owner-only description editor. Unlike the rename dialog it has no empty check, so a blank
     * trimmed text is sent as is.
     */
    private View.OnClickListener editIntroListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final EditText input = new EditText(getActivity());
            input.setHint("必填");
            input.setText(introView.getText().toString());
            input.selectAll();

            new AlertDialog.Builder(getActivity()).setMessage("修改群简介").setView(input).setPositiveButton("修改", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String intro = input.getText().toString().trim();
                    progressDialog = ProgressDialog.show(getActivity(), null, "正在修改，请稍候...", true, true);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImClient client = ImClientProvider.getClient();
                            try {
                                client.changeGroupDescription(groupId, intro);
                                success = true;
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

                                    if (success) {
                                        // The label shows exactly what was sent, even when it is
                                        // empty. The placeholder text appears only after a reload.
                                        introView.setText(intro);
                                    } else {
                                        new AlertDialog.Builder(getActivity()).setMessage("修改失败！" + errorMessage).setPositiveButton("知道了", null).create().show();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }).setNeutralButton("取消", null).create().show();
        }
    };

    /**
     * Shared by every background action. progressDialog is the spinner shown most recently, and
     * success and errorMessage are written by a worker thread just before it posts the UI runnable
     * that reads them.
     */
    private ProgressDialog progressDialog;
    private boolean success;
    private String errorMessage;

    /**
     * Fetches the group and its member names on a worker thread and rebuilds members and the
     * user's role. It then fills the views on the UI thread, starts loading member details and
     * enables the role-dependent controls. Called from onCreate, after an ownership transfer and
     * from the retry button.
     */
    private void loadGroupInfo() {
        progressDialog = ProgressDialog.show(this, null, "加载群资料，请稍候...", true, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient client = ImClientProvider.getClient();
                try {
                    groupInfo = client.getGroupFromServer(groupId);
                    List<String> memberlist = client.fetchGroupMembers(groupId);
                    // A fresh list replaces the old one, so each entry's name and image stay empty
                    // until the UserInfoLoader callbacks fill them.
                    members = new ArrayList<ExtraParams>();

                    // 先加入群主成员
                    ExtraParams owner = new ExtraParams();
                    // The owner comes from the group record, not from the fetched member list.
                    owner.key = groupInfo.getOwner();
                    owner.count = 2;
                    members.add(owner);

                    // 加入管理员
                    for (String admin : groupInfo.getAdminList()) {
                        ExtraParams manager = new ExtraParams();
                        manager.key = admin;
                        manager.count = 1;
                        members.add(manager);
                    }

                    // 加入普通成员
                    for (String member : memberlist) {
                        ExtraParams normal = new ExtraParams();
                        normal.key = member;
                        normal.count = 0;
                        members.add(normal);
                    }

                    // The first match wins. Since the order is owner, admins, ordinary members,
                    // the highest role listed for the user is the one kept.
                    for (ExtraParams member : members) {
                        if (member.key.equals(client.getCurrentUser())) {
                            selfMember = member;
                            break;
                        }
                    }

                    // 同步自己身份
                    if (groupInfo.getOwner().equals(client.getCurrentUser())) {
                        isOwner = true;
                    } else {
                        isOwner = false;
                    }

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

                        if (success) {
                            // Every view update here runs on the UI thread, after the spinner is
                            // dismissed.
                            nameView.setText(groupInfo.getGroupName());

                            if (TextUtils.isEmpty(groupInfo.getDescription())) {
                                introView.setText("（暂无群简介）");
                            } else {
                                introView.setText(groupInfo.getDescription());
                            }

                            // Each loaded entry gets its shown name and image string, and a failed
                            // lookup gets a failure text and an empty image string.
                            UserInfoLoader.getInstance().loadUserInfo(getActivity(), members.size(), new UserInfoLoader.UserNameProvider() {
                                        @Override
                                        public String getUserName(int index) {
                                            return members.get(index).key;
                                        }
                                    }, new UserInfoLoader.UserInfoCallback() {
                                        @Override
                                        public void onLoaded(int index, ExtraData data) {
                                            if (data != null) {
                                                members.get(index).value = data.value;
                                                members.get(index).label = data.key;
                                            } else {
                                                members.get(index).value = "（获取失败）";
                                                members.get(index).label = "";
                                            }

                                            // The grid redraws only when the callback for the last
                                            // index arrives. Example: with 4 entries, only index 3
                                            // triggers the redraw.
                                            if (index == members.size() - 1) {
                                                memberAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                            );

                            // The center button becomes the chat button only after a successful
                            // load.
                            centerButton.setVisibility(View.VISIBLE);
                            centerButton.setOnClickListener(chatClickListener);
                            centerButton.setSelected(true);
                            centerButton.setText("聊天");

                            // Only the owner can tap the name and description to edit them. The
                            // listeners are cleared otherwise, so a reload after handing ownership
                            // away removes the editors.
                            if (isOwner) {
                                nameView.setOnClickListener(editNameListener);
                                introView.setOnClickListener(editIntroListener);
                            } else {
                                nameView.setOnClickListener(null);
                                introView.setOnClickListener(null);
                            }

                            // Reveals the leave or dissolve menu now that groupInfo and isOwner
                            // are set.
                            titleBar.getRightLayout().setVisibility(View.VISIBLE);
                        } else {
                            // On failure the user can retry the whole load or close this screen.
                            new AlertDialog.Builder(getActivity()).setMessage("获取资料失败，请检查网络！").setPositiveButton("重试", new DialogInterface.OnClickListener() {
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
     * Kicks the member. On success that entry is dropped from members and the grid redraws, with
     * no reload.
     */
    private void removeMember(final ExtraParams member) {
        progressDialog = ProgressDialog.show(this, null, "正在踢人，请稍候...", true, true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient client = ImClientProvider.getClient();
                try {
                    client.removeGroupMember(member.key, groupInfo.getGroupId());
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

                        if (success) {
                            members.remove(member);
                            memberAdapter.notifyDataSetChanged();
                        } else {
                            new AlertDialog.Builder(getActivity()).setMessage("踢人失败，原因可能：1.网络访问失败，2.您没有踢人权限。").setPositiveButton("知道了", null).create().show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Dissolves the group. On success it broadcasts the change and closes this screen; on failure
     * the screen stays open.
     */
    private void dissolveGroup() {
        progressDialog = ProgressDialog.show(this, null, "正在解散群组，请稍候...", true, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient client = ImClientProvider.getClient();
                try {
                    client.destroyGroup(groupInfo.getGroupId());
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

                        if (success) {
                            notifyGroupChanged();
                            finish();
                        } else {
                            new AlertDialog.Builder(getActivity()).setMessage("解散失败，请检查网络").setPositiveButton("知道了", null).create().show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Leaves the group; on success it broadcasts and closes the screen the same way dissolveGroup
     * does.
     */
    private void leaveGroup() {
        progressDialog = ProgressDialog.show(this, null, "正在退出群组，请稍候...", true, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClient client = ImClientProvider.getClient();
                try {
                    client.leaveGroup(groupInfo.getGroupId());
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

                        if (success) {
                            notifyGroupChanged();
                            finish();
                        } else {
                            new AlertDialog.Builder(getActivity()).setMessage("退出失败，请检查网络").setPositiveButton("知道了", null).create().show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the local action_group_changed broadcast with action 16 and this group's id to any
     * registered local receivers.
     */
    private void notifyGroupChanged() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(IMGroupInfoActivity.this);
        Intent intent = new Intent("action_group_changed");
        intent.putExtra("action", 16);
        intent.putExtra("id", groupId);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results that carry this screen's requestCode and RESULT_OK are used; a
        // cancelled pick does nothing.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                // retArray holds the picked user names as a JSON array string. It is copied into a
                // String array and passed to inviteMembers, and a malformed string is logged with
                // nothing invited.
                String retStr = data.getExtras().getString("retArray");
                try {
                    JSONArray jsArr = new JSONArray(retStr);
                    String[] members = new String[jsArr.length()];
                    for (int i = 0; i < jsArr.length(); ++i) {
                        members[i] = jsArr.getString(i);
                    }
                    inviteMembers(members);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_group_info);

        // The image loader must exist before the grid binds any member tile.
        imageLoader = FinalBitmap.create(this);
        titleBar = (EaseTitleBar) findViewById(R.id.easeTitleBar);
        // The right menu stays hidden until loadGroupInfo succeeds and reveals it.
        titleBar.getRightLayout().setVisibility(View.INVISIBLE);

        nameView = (TextView) findViewById(R.id.tvName);
        introView = (TextView) findViewById(R.id.tvIntroduction);
        centerButton = (Button) findViewById(R.id.btnCenter);
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(memberAdapter);

        // groupId must be set before loadGroupInfo starts, because the worker thread fetches by
        // it.
        groupId = getIntent().getExtras().getString("groupId");
        loadGroupInfo();

        titleBar.setRightLayoutClickListener(titleRightClickListener);
    }

    /**
     * Holds the two child views of one grid tile and is stored in that tile's tag.
     */
    private static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
    }
}
