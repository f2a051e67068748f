/*
 * Lists the signed-in user's contacts in a pull-to-refresh expandable list. A fixed first group
 * holds a single new-friends entry with an unread count, followed by one group per index initial
 * built from contact details. init must run once before anything else: it builds the list, header
 * and fixed group, starts the first load and registers a local broadcast receiver that release
 * later unregisters. Each load fetches contact names on a background thread, then on the UI thread
 * loads each user's details and rebuilds and expands the groups. Tapping the header, the
 * new-friends entry or a contact opens a search, change or detail screen.
 */
package com.calroria.ui.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.listener.Callback;
import com.calroria.model.ExtraData;
import com.calroria.model.InvitationMessage;
import com.calroria.ui.IMContactChangeActivity;
import com.calroria.ui.IMContactSearchActivity;
import com.calroria.ui.IMUserDetailActivity;
import com.calroria.ui.widget.adapter.FriendsAdapter;
import com.calroria.util.ChatManager;
import com.calroria.util.ContactCache;
import com.calroria.util.ContactGroup;
import com.calroria.util.ContactIndexGroup;
import com.calroria.util.ContactItem;
import com.calroria.util.UserInfoLoader;

import java.util.ArrayList;
import java.util.List;

public class IMContactExpandableListView extends SwipeRefreshLayout {
    Activity activity;
    ExpandableListView listView;
    FriendsAdapter adapter;
    ContactItem newFriendItem;
    View headerView;

    /**
     * baseGroups holds only the fixed new-friends group built in init. contactGroups holds the
     * groups from the latest completed load, and the two are joined in that order when the adapter
     * is filled.
     */
    private List<ContactGroup> baseGroups = new ArrayList<>();
    private List<ContactGroup> contactGroups = new ArrayList<>();

    private String currentUsername;
    private boolean loggedIn;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver contactChangeReceiver;

    /**
     * Neither constructor builds anything; the view stays empty until init is called.
     */
    public IMContactExpandableListView(Context context) {
        super(context);
    }

    public IMContactExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the fetch thread, so all work is posted to the UI thread. A null or empty name
     * list shows just the fixed group and stops the spinner. Otherwise details are loaded per
     * index, null details are skipped, and the list is rebuilt when the callback reports the last
     * index.
     */
    private void loadContacts(final List<String> usernames) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (usernames == null || usernames.size() == 0) {
                    List<ContactGroup> groups = baseGroups;
                    adapter.setGroups(groups);
                    listView.setAdapter(adapter);

                    // Every group is expanded after the adapter is set; together with the group
                    // click listener that consumes clicks, groups stay open.
                    for (int i = 0; i < groups.size(); i++) {
                        listView.expandGroup(i);
                    }
                    setRefreshing(false);
                } else {
                    final List<ExtraData> list = new ArrayList<>();
                    UserInfoLoader.getInstance().loadUserInfo(activity, usernames.size(), new UserInfoLoader.UserNameProvider() {
                        @Override
                        public String getUserName(int index) {
                            return usernames.get(index);
                        }
                    }, new UserInfoLoader.UserInfoCallback() {
                        @Override
                        public void onLoaded(int currentIndex, ExtraData extra) {
                            if (extra != null) {
                                list.add(extra);
                            }

                            // all users loaded: build the indexed groups
                            if (currentIndex == usernames.size() - 1) {
                                // Example: for three names the groups are built when index 2 is
                                // reported, from whatever non-null details were collected by then.
                                // Details reported after that index are not included.
                                List<ContactIndexGroup> indexGroups = ContactIndexGroup.groupContacts(list);
                                // Cleared as each load's groups are built, so loads that overlap
                                // do not pile up duplicate contact groups.
                                contactGroups.clear();

                                for (ContactIndexGroup indexGroup : indexGroups) {
                                    ContactGroup contactGroup = new ContactGroup();
                                    contactGroup.title = indexGroup.initial;

                                    for (final ExtraData member : indexGroup.members) {
                                        ContactItem item = new ContactItem(member.key, member.value, member);
                                        // Tapping a contact opens its detail screen with the
                                        // member's label as username, with flags that allow
                                        // messaging, removal and blacklisting but not adding as a
                                        // friend.
                                        item.callback = new Callback() {
                                            @Override
                                            public void onReady() {
                                                Intent intent = new Intent(activity, IMUserDetailActivity.class);
                                                intent.putExtra("username", member.label);
                                                intent.putExtra("canSendMsg", true);
                                                intent.putExtra("canAddFriend", false);
                                                intent.putExtra("canRemove", true);
                                                intent.putExtra("canBlacklist", true);

                                                activity.startActivity(intent);
                                            }
                                        };
                                        contactGroup.members.add(item);
                                    }

                                    contactGroups.add(contactGroup);
                                }

                                // A fresh list keeps the fixed group first. For example, one fixed
                                // group plus contacts under two initials gives three groups,
                                // indexes 0 to 2, and all three are expanded below.
                                List<ContactGroup> groups = new ArrayList<>();
                                for (ContactGroup group : baseGroups) {
                                    groups.add(group);
                                }
                                for (ContactGroup group : contactGroups) {
                                    groups.add(group);
                                }

                                adapter.setGroups(groups);
                                listView.setAdapter(adapter);

                                for (int i = 0; i < groups.size(); i++) {
                                    listView.expandGroup(i);
                                }
                                setRefreshing(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true when the client is logged in. Otherwise it sends an app-wide broadcast carrying
     * the error key and this app's package name and returns false, so callers open their screen
     * only when logged in.
     */
    private boolean checkLoggedIn() {
        if (!ImClientProvider.getClient().isLoggedIn()) {
            Intent intent = new Intent();
            intent.setAction("com.solvelio.HybridCore.HybWebView.BROAD_CAST_ACTION");
            intent.putExtra("packageName", com.util.PackageUtils.getAppPackageName(activity));
            intent.putExtra("key", "hx_error_user_is_not_login");
            intent.putExtra("value", "");
            activity.sendBroadcast(intent);
            return false;
        }
        return true;
    }

    /**
     * Counts invitations whose read flag is false and shows that number on the new-friends entry;
     * for example, three invitations with one read gives 2. Requires init to have created the
     * entry and the adapter.
     */
    private void updateNewFriendCount() {
        List<InvitationMessage> invitationMessages = ChatManager.getInstance().getInvitationMessages(activity);
        int count = 0;

        for (int i = 0; i < invitationMessages.size(); i++) {
            InvitationMessage invite = invitationMessages.get(i);
            if (!invite.read) {
                count++;
            }
        }

        newFriendItem.unreadCount = count;
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner, then fetches names off the UI thread, and loadContacts moves the result
     * back onto it. The spinner is cleared only inside loadContacts, once groups are shown.
     */
    private void refreshContacts() {
        setRefreshing(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> contacts = ImClientProvider.getClient().fetchAllContacts(activity);
                loadContacts(contacts);
            }
        }).start();
    }

    /**
     * Must be called once with the hosting Activity. It stores the user and login state that
     * refresh later compares against.
     */
    public void init(Activity activity) {
        this.activity = activity;
        this.currentUsername = ImClientProvider.getClient().getCurrentUser();
        this.loggedIn = ImClientProvider.getClient().isLoggedIn();

        listView = (ExpandableListView) LayoutInflater.from(activity).inflate(AppResources.layout.expandable_listview, null);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setGroupIndicator(null);
        // Consuming group clicks keeps the always-expanded groups from being collapsed by a tap.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        addView(listView);

        adapter = new FriendsAdapter(activity);
        headerView = LayoutInflater.from(activity).inflate(AppResources.layout.list_header_friend_search, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLoggedIn()) {
                    Intent intent = new Intent(getContext(), IMContactSearchActivity.class);
                    intent.putExtra("KEY_WORD_HINT", "填写关键字查找用户");
                    intent.putExtra("SEARCH_TYPE", "TYPE_CHAT");
                    // The search screen receives the cached contact names as a new ArrayList.
                    intent.putStringArrayListExtra("FRIENDS_DATA", new ArrayList<>(ContactCache.getInstance().getContactNames(activity)));
                    getContext().startActivity(intent);
                }
            }
        });
        // The search header sits above all groups and is added before any adapter is set on the
        // list.
        listView.addHeaderView(headerView);

        newFriendItem = new ContactItem(AppResources.drawable.im_notice, "新的朋友", null);
        newFriendItem.callback = new Callback() {
            @Override
            public void onReady() {
                if (checkLoggedIn()) {
                    Intent intent = new Intent(getContext(), IMContactChangeActivity.class);
                    getContext().startActivity(intent);
                }
            }
        };

        ContactGroup groupNewFriend = new ContactGroup();
        groupNewFriend.members.add(newFriendItem);
        // The new-friends group gets no title, unlike contact groups, which take their initial.
        baseGroups.add(groupNewFriend);

        setColorSchemeResources(AppResources.color.holo_blue_bright, AppResources.color.holo_green_light,
                AppResources.color.holo_orange_light, AppResources.color.holo_red_light);
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContacts();
            }
        });

        // The first load starts before the receiver is registered, so contact changes are only
        // heard from this point on.
        refreshContacts();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        contactChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A contact change recounts unread invitations at once and starts a full reload.
                if (intent.getAction().equals("action_contact_changed")) {
                    updateNewFriendCount();
                    refreshContacts();
                }
            }
        };
        broadcastManager.registerReceiver(contactChangeReceiver, intentFilter);
    }

    /**
     * Reloads only if the current user or login state has changed since the last check, then
     * recounts unread invitations every time.
     */
    public void refresh() {
        String username = ImClientProvider.getClient().getCurrentUser();
        boolean loggedIn = ImClientProvider.getClient().isLoggedIn();
        if (!currentUsername.equals(username) || this.loggedIn != loggedIn) {
            this.currentUsername = username;
            this.loggedIn = loggedIn;
            refreshContacts();
        }
        updateNewFriendCount();
    }

    /**
     * Undoes the receiver registration made in init; call it once, after init.
     */
    public void release() {
        broadcastManager.unregisterReceiver(contactChangeReceiver);
    }
}
