/*
 * A three-tab contact panel: the left tab lists friends, the centre tab lists groups and the right
 * tab lists ids from the client's blacklist, all in one swipe-to-refresh expandable list under a
 * search header. init must run first; it inflates the layout, wires the tabs, header and refresh
 * gesture, starts the first load and registers a local broadcast receiver that release
 * unregisters. Each load runs its client call on a new worker thread, stores the result in a
 * shared field and hands off to refreshListOnUi. That method reads the field for the selected tab
 * on the UI thread, resolves user info through UserInfoLoader and installs the matching adapter.
 * Switching to a tab that already has a list reuses it instead of fetching again.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.model.ExtraData;
import com.calroria.model.GroupDetail;
import com.calroria.model.InvitationMessage;
import com.calroria.ui.IMContactChangeActivity;
import com.calroria.ui.IMContactSearchActivity;
import com.calroria.ui.widget.adapter.ChatAdapter;
import com.calroria.ui.widget.adapter.ExpandableGroupAdapter;
import com.calroria.ui.widget.adapter.FriendAdapter;
import com.calroria.util.ChatManager;
import com.calroria.util.UserInfoLoader;

import java.util.ArrayList;
import java.util.List;

public class IMContactView extends LinearLayout {
    private Activity activity;
    SwipeRefreshLayout refreshLayout;
    ExpandableListView listView;

    /**
     * friendIds starts as an empty list, while groups and chatIds start null. tabClickListener
     * treats a null list as not yet loaded. Worker threads write these fields, and refreshListOnUi
     * reads them on the UI thread.
     */
    List<String> friendIds = new ArrayList<String>();
    List<GroupDetail> groups;
    List<String> chatIds;

    FriendAdapter friendAdapter;
    ExpandableGroupAdapter groupAdapter;
    ChatAdapter chatAdapter;

    View searchHeader;
    View searchLayout;
    TextView searchText;

    View newMessageLayout;
    TextView unreadText;

    Button leftTabButton;
    Button centerTabButton;
    Button rightTabButton;

    private LocalBroadcastManager localBroadcastManager;

    public IMContactView(Context context) {
        super(context);
    }

    public IMContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMContactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Counts invitation messages whose read flag is false. For example, five messages with two
     * unread show "2" on the badge, and zero unread hides it. unreadText must already be set, so
     * this needs init to have run.
     */
    private void updateUnreadCount() {
        List<InvitationMessage> messages = ChatManager.getInstance().getInvitationMessages(activity);
        int unreadCount = 0;

        for (int i = 0; i < messages.size(); ++i) {
            if (!messages.get(i).read)
                ++unreadCount;
        }

        if (unreadCount > 0) {
            unreadText.setVisibility(View.VISIBLE);
            // The count is turned into a String first, because TextView.setText(int) would treat
            // the number as a resource id.
            unreadText.setText(unreadCount + "");
        } else {
            unreadText.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the spinner on, fetches contacts on a new thread and replaces friendIds with the
     * result; refreshListOnUi turns the spinner off.
     */
    private void loadFriends() {
        refreshLayout.setRefreshing(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                friendIds = ImClientProvider.getClient().fetchAllContacts(activity);
                refreshListOnUi();
            }
        }).start();
    }

    private void loadGroups() {
        refreshLayout.setRefreshing(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ImClientProvider.getClient().getJoinedGroups();
                groups = ImClientProvider.getClient().getAllGroups();
                refreshListOnUi();
            }
        }).start();
    }

    /**
     * Reloads whichever tab is selected. The blacklist fetch lives only here, so broadcasts never
     * reload the right tab. If no tab is selected, nothing happens.
     */
    private void loadSelectedTab() {
        if (leftTabButton.isSelected()) {
            loadFriends();
        } else if (centerTabButton.isSelected()) {
            loadGroups();
        } else if (rightTabButton.isSelected()) {
            refreshLayout.setRefreshing(true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    chatIds = ImClientProvider.getClient().getBlackList();
                    refreshListOnUi();
                }
            }).start();
        }
    }

    /**
     * Callers are worker threads, so all view and adapter work is posted to the UI thread. The tab
     * is checked when the runnable runs, not when the load began, so a switch made during loading
     * renders the newly selected tab.
     */
    private void refreshListOnUi() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // This load keeps the lists as they are now; a reload's worker thread replaces the
                // fields, not these.
                final List<String> friendIds = IMContactView.this.friendIds;
                final List<GroupDetail> groups = IMContactView.this.groups;
                final List<String> chatIds = IMContactView.this.chatIds;
                if (leftTabButton.isSelected()) {
                    searchLayout.setVisibility(View.VISIBLE);
                    searchText.setText("查找/添加新好友");
                    newMessageLayout.setVisibility(View.VISIBLE);
                    final List<ExtraData> items = new ArrayList<ExtraData>();

                    // With nothing to resolve, an empty list is installed and the spinner stops
                    // without calling UserInfoLoader.
                    if (friendIds == null || friendIds.size() == 0) {
                        friendAdapter.setContacts(items);
                        listView.setAdapter(friendAdapter);
                        refreshLayout.setRefreshing(false);
                        return;
                    }

                    // Results arrive per index. Non-null items are collected, and the adapter is
                    // installed on the callback whose index is the last one. For example, three
                    // ids with one null result show two rows.
                    UserInfoLoader.getInstance().loadUserInfo(activity, friendIds, new UserInfoLoader.UserInfoCallback() {
                        @Override
                        public void onLoaded(int resultIndex, ExtraData item) {
                            if (item != null) {
                                items.add(item);
                            }

                            if (resultIndex == friendIds.size() - 1) {
                                friendAdapter.setContacts(items);
                                listView.setAdapter(friendAdapter);

                                // Every group is expanded here because group clicks are consumed
                                // in init, so the user cannot open them.
                                for (int i = 0; i < friendAdapter.getGroupCount(); ++i)
                                    listView.expandGroup(i);

                                refreshLayout.setRefreshing(false);
                            }
                        }
                    });
                } else if (centerTabButton.isSelected()) {
                    searchLayout.setVisibility(View.VISIBLE);
                    searchText.setText("查找/添加群组");
                    newMessageLayout.setVisibility(View.GONE);
                    if (groups == null || groups.size() == 0) {
                        // Unlike the other tabs, which pass a fresh empty list, this passes the
                        // null or empty groups list on unchanged.
                        groupAdapter.setGroups(groups);
                        listView.setAdapter(groupAdapter);
                        refreshLayout.setRefreshing(false);
                        return;
                    }

                    // The provider maps each index to that group's id. After the last index, the
                    // adapter is installed and only the first group is expanded.
                    UserInfoLoader.getInstance().loadUserInfo(activity, groups.size(), new UserInfoLoader.UserNameProvider() {
                        @Override
                        public String getUserName(int index) {
                            return groups.get(index).getGroupId();
                        }
                    }, new UserInfoLoader.UserInfoCallback() {
                        @Override
                        public void onLoaded(int resultIndex, ExtraData item) {
                            if (item != null) {
                                // Stores the loaded key on the group at the same index.
                                groups.get(resultIndex).tag = item.key;
                            }

                            if (resultIndex == groups.size() - 1) {
                                groupAdapter.setGroups(groups);
                                listView.setAdapter(groupAdapter);
                                listView.expandGroup(0);
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    });
                } else if (rightTabButton.isSelected()) {
                    // The blacklist tab hides the search row and the new-message row, but the
                    // header view itself stays in the list.
                    searchLayout.setVisibility(View.GONE);
                    newMessageLayout.setVisibility(View.GONE);
                    final List<ExtraData> items = new ArrayList<ExtraData>();

                    if (chatIds == null || chatIds.size() == 0) {
                        chatAdapter.setData(items);
                        listView.setAdapter(chatAdapter);
                        refreshLayout.setRefreshing(false);
                        return;
                    }

                    UserInfoLoader.getInstance().loadUserInfo(activity, chatIds, new UserInfoLoader.UserInfoCallback() {
                        @Override
                        public void onLoaded(int resultIndex, ExtraData item) {
                            if (item != null) {
                                items.add(item);
                            }

                            if (resultIndex == chatIds.size() - 1) {
                                chatAdapter.setData(items);
                                listView.setAdapter(chatAdapter);
                                listView.expandGroup(0);
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only updates the unread badge; it does not reload any list.
     */
    public void refresh() {
        updateUnreadCount();
    }

    /**
     * Must be called before anything else, since every view, adapter and the activity field are
     * null until here. The tab buttons and adapters are set up before loadSelectedTab runs at the
     * end.
     */
    public void init(Activity activity) {
        this.activity = activity;
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(activity).inflate(AppResources.layout.im_merge_contact, this, true);

        leftTabButton = (Button) findViewById(AppResources.id.btnLeft);
        centerTabButton = (Button) findViewById(AppResources.id.btnCenter);
        rightTabButton = (Button) findViewById(AppResources.id.btnRight);

        refreshLayout = (SwipeRefreshLayout) findViewById(AppResources.id.swipeRefreshLayout);
        listView = (ExpandableListView) findViewById(AppResources.id.listview);
        // Passing null removes the default expand and collapse arrow.
        listView.setGroupIndicator(null);
        // Consume group clicks so groups cannot be collapsed.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // The header is inflated without a parent and then added to the list, so it scrolls with
        // the rows on every tab.
        searchHeader = LayoutInflater.from(activity).inflate(AppResources.layout.list_header_search, null);
        searchLayout = searchHeader.findViewById(AppResources.id.layoutSearch);

        listView.addHeaderView(searchHeader);
        searchHeader.setOnClickListener(searchClickListener);
        searchText = (TextView) searchHeader.findViewById(AppResources.id.tvSearch);
        newMessageLayout = searchHeader.findViewById(AppResources.id.lyNewMsg);
        newMessageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), IMContactChangeActivity.class);
                getContext().startActivity(intent);
            }
        });
        unreadText = (TextView) searchHeader.findViewById(AppResources.id.tvUnread);

        // The left tab is selected before the first loadSelectedTab, so the initial fetch is the
        // friend list.
        leftTabButton.setSelected(true);
        leftTabButton.setOnClickListener(tabClickListener);
        centerTabButton.setOnClickListener(tabClickListener);
        rightTabButton.setOnClickListener(tabClickListener);

        refreshLayout.setColorSchemeResources(AppResources.color.holo_blue_bright, AppResources.color.holo_green_light,
                AppResources.color.holo_orange_light, AppResources.color.holo_red_light);
        friendAdapter = new FriendAdapter(activity);
        groupAdapter = new ExpandableGroupAdapter(activity);
        chatAdapter = new ChatAdapter(activity);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSelectedTab();
            }
        });

        loadSelectedTab();

        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        // A contact change reloads friends and a group change reloads groups. Both also update the
        // unread badge, whichever tab is shown.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (intent.getAction().equals("action_contact_changed")) {
                    updateUnreadCount();
                    loadFriends();
                } else if (intent.getAction().equals("action_group_changed")) {
                    updateUnreadCount();
                    loadGroups();
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Needs init to have run, because localBroadcastManager and receiver are set there.
     */
    public void release() {
        localBroadcastManager.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver;
    /**
     * On the left tab the search activity gets a hint, a type and a copy of the friend ids. The
     * centre tab passes only a hint and a type. On the right tab the activity starts with no
     * extras.
     */
    private OnClickListener searchClickListener = new OnClickListener() {
        public void onClick(final View v) {
            Intent intent = new Intent(activity, IMContactSearchActivity.class);

            if (leftTabButton.isSelected()) {
                intent.putExtra("KEY_WORD_HINT", "填写关键字查找用户");
                intent.putExtra("SEARCH_TYPE", "TYPE_CHAT");
                intent.putStringArrayListExtra("FRIENDS_DATA", new ArrayList<String>(friendIds));
            } else if (centerTabButton.isSelected()) {
                intent.putExtra("KEY_WORD_HINT", "填写关键字查找群组");
                intent.putExtra("SEARCH_TYPE", "TYPE_GROUP");
            }
            activity.startActivity(intent);
        }
    };

    /**
     * Clicking the selected tab does nothing. Otherwise the selection moves, and the tab's list is
     * re-rendered if it was loaded before or fetched if not. For example, the first click on the
     * centre tab finds groups null and calls loadGroups; a later return finds groups set and only
     * re-renders.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Button clicked = (Button) v;

            if (clicked.isSelected()) {
                // Already showing.
                return;
            }

            leftTabButton.setSelected(false);
            centerTabButton.setSelected(false);
            rightTabButton.setSelected(false);

            clicked.setSelected(true);

            if (leftTabButton.isSelected() && friendIds != null) {
                refreshListOnUi();
            } else if (centerTabButton.isSelected() && groups != null) {
                refreshListOnUi();
            } else if (rightTabButton.isSelected() && chatIds != null) {
                refreshListOnUi();
            } else {
                loadSelectedTab();
            }
        }
    };
}
