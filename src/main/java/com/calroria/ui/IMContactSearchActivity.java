/*
 * Searches either users (when the SEARCH_TYPE extra is TYPE_CHAT) or groups (any other type),
 * combining matches from a locally held contact list with results from ContactSearchService.
 * onCreate fills contactItems first through UserInfoLoader: in chat mode from the FRIENDS_DATA
 * ids, followed by phone-book users found by loadPhoneContacts; in group mode from the client's
 * groups. A tap on the search bar filters contactItems by keyword and adds remote results not
 * already present. In chat mode a footer "more" view fetches further pages using pageToken.
 * Callbacks apply results to the adapters inside runOnUiThread, and the refresh spinner shows
 * while a request is pending.
 */
package com.calroria.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.util.DensityUtil;
import com.util.PermissionManager;
import com.calroria.R;
import com.calroria.client.ImClientProvider;
import com.calroria.model.Contact;
import com.calroria.model.ExtraData;
import com.calroria.model.GroupDetail;
import com.calroria.model.GroupSummary;
import com.calroria.ui.widget.IMSearchBar;
import com.calroria.ui.widget.adapter.GroupListAdapter;
import com.calroria.ui.widget.adapter.SearchUserAdapter;
import com.calroria.util.ContactSearchService;
import com.calroria.util.UserInfoLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMContactSearchActivity extends IMBaseActivity {
    IMSearchBar searchBar;
    TextView noDataView;
    SwipeRefreshLayout refreshLayout;
    ListView listView;

    View moreView;
    View newGroupHeader;

    GroupListAdapter groupAdapter;
    SearchUserAdapter userAdapter;
    List<GroupDetail> groups;

    /**
     * Continuation token from the last user search; null means no further page, and the more view
     * is then hidden.
     */
    String pageToken;

    int page = 0;
    /**
     * Locally known entries: friends or groups loaded in onCreate, plus users matched from the
     * phone book. onCreate gives the adapters this same list, so items added to it appear after
     * notifyDataSetChanged. Searches filter it by name.
     */
    List<Contact> contactItems = new ArrayList<>();

    /**
     * Trimmed text of the last search; the more listener reuses it, so later pages belong to the
     * same query.
     */
    private String keyword;
    ArrayList<String> friendsData;
    String hint;
    private Context context;

    private View.OnClickListener onMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A null token only hides the footer; a request is sent only while a token remains.
            if (pageToken == null) {
                moreView.setVisibility(View.GONE);
            } else {
                refreshLayout.setRefreshing(true);
                // Paging applies only to user search; this listener is attached only in chat mode,
                // where the footer exists.
                if (getIntent().getExtras().getString("SEARCH_TYPE").equals("TYPE_CHAT")) {
                    ContactSearchService.searchUsers(keyword, pageToken, new UiManager.UserSearchCallback() {

                        @Override
                        public void onUsersFound(Map<String, Contact> items, String pageToken) {
                            // Stores the token for the next page; a null token ends paging, and
                            // the footer is hidden in the UI step below.
                            IMContactSearchActivity.this.pageToken = pageToken;
                            final List<Contact> more = new ArrayList<>();
                            // Later pages are appended as they arrive, flagged false like
                            // first-page remote results, without filtering against contactItems.
                            for (Contact item : items.values()) {
                                more.add(new Contact(item.id, item.name, item.avatar, false));
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Appends to the adapter's current list, which after a search
                                    // is the list built by that search's callback.
                                    userAdapter.getUsers().addAll(more);
                                    if (pageToken == null) {
                                        moreView.setVisibility(View.GONE);
                                    }
                                    userAdapter.notifyDataSetChanged();
                                    DensityUtil.hideSoftInput((Activity) context);
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }, 1);
                }
            }
        }
    };

    private View.OnClickListener onSearchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Empty or whitespace-only input shows an alert and returns before any request is sent
            // or any list changes.
            keyword = searchBar.getKeyword().trim();
            if(TextUtils.isEmpty(keyword)){
                new AlertDialog.Builder(context)
                        .setMessage("请输入关键字！")
                        .setPositiveButton("知道了", null)
                        .create()
                        .show();
                return;
            }
            // Hides the empty notice from a previous search; it is shown again only if this search
            // yields nothing.
            noDataView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(true);
            if (getIntent().getExtras().getString("SEARCH_TYPE").equals("TYPE_CHAT")) {
                // Resets paging so a new keyword starts from the first page.
                pageToken = null;
                ContactSearchService.searchUsers(keyword, pageToken, new UiManager.UserSearchCallback() {

                    @Override
                    public void onUsersFound(Map<String, Contact> items, String pageToken) {
                        IMContactSearchActivity.this.pageToken = pageToken;
                        final List<Contact> list = new ArrayList<>();
                        // Local matches come first, using a case-insensitive substring test on the
                        // name; for example, keyword "an" matches "Anna". Each match's id is
                        // removed from the remote map so the same user is not listed twice, and
                        // the local entry keeps its true flag.
                        for (Contact item : contactItems) {
                            if (item.name.toLowerCase().contains(keyword.toLowerCase())) {
                                list.add(item);
                                items.remove(item.id);
                            }
                        }
                        // Remaining remote users follow the local matches as new Contact objects
                        // flagged false.
                        for (Contact item : items.values()) {
                            list.add(new Contact(item.id, item.name, item.avatar, false));
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // isEmpty treats both a null and an empty token as the last page.
                                if (TextUtils.isEmpty(pageToken)) {
                                    moreView.setVisibility(View.GONE);
                                } else {
                                    moreView.setVisibility(View.VISIBLE);
                                }
                                // Replaces the adapter's list; later more clicks append to this
                                // new list.
                                userAdapter.setUsers(list);
                                userAdapter.notifyDataSetChanged();

                                // The notice appears only when neither local nor remote entries
                                // matched.
                                if (list.size() == 0) {
                                    noDataView.setVisibility(View.VISIBLE);
                                }

                                DensityUtil.hideSoftInput((Activity) context);
                                refreshLayout.setRefreshing(false);

                            }
                        });
                    }
                }, 0);
            } else {
                // Group search applies the same local-first filtering, keyed by id, but runs it on
                // the UI thread.
                ContactSearchService.dispatchCallback(keyword, new UiManager.SearchResponder() {

                    @Override
                    public void respond(Map<String, GroupSummary> items) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // 需要进行重组
                                final List<Contact> list = new ArrayList<>();
                                // 现在先过滤出本地有的
                                for (Contact item : contactItems) {
                                    if (item.name.toLowerCase().contains(keyword.toLowerCase())) {
                                        list.add(item);
                                        // Removing matched ids here keeps them out of groupIds
                                        // below, so a group that is both local and remote is
                                        // listed once.
                                        items.remove(item.id);
                                    }
                                }
                                // 现在组成基础数据发送请求
                                final List<String> groupIds = new ArrayList<>();
                                for (GroupSummary item : items.values()) {
                                    groupIds.add(item.getGroupId());
                                }
                                // When every remote group was already matched locally, or none
                                // came back, the local matches are shown at once without loading
                                // details.
                                if (groupIds.size() == 0) {
                                    groupAdapter.setGroups(list);
                                    groupAdapter.notifyDataSetChanged();
                                    DensityUtil.hideSoftInput((Activity) context);
                                    refreshLayout.setRefreshing(false);
                                } else {
                                    // Loads details for the remaining remote groups. Each
                                    // ExtraData becomes a Contact with label as id, value as name
                                    // and key as avatar, flagged false.
                                    UserInfoLoader.getInstance().loadUserInfo(getActivity(), groupIds, new UserInfoLoader.UserInfoCallback() {

                                        @Override
                                        public void onLoaded(int position, ExtraData userInfo) {
                                            if (userInfo != null) {
                                                list.add(new Contact(userInfo.label, userInfo.value, userInfo.key, false));
                                            }
                                            // The finishing check does not depend on userInfo, so
                                            // a null result at the last index still shows the
                                            // list. For example, with 3 ids the callback for
                                            // position 2 triggers the update.
                                            if (position == groupIds.size() - 1) {
                                                groupAdapter.setGroups(list);
                                                groupAdapter.notifyDataSetChanged();
                                                DensityUtil.hideSoftInput((Activity) context);
                                                refreshLayout.setRefreshing(false);
                                            }

                                        }
                                    });
                                }
                            }
                        });

                    }
                });
            }
        }
    };

    private View.OnClickListener onNewGroupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the new-group screen and finishes this one, so going back from there does not
            // return to the search.
            Intent intent = new Intent(context, IMNewGroupActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * 上传联系人并获取其中开通的用户
     */
    private void loadPhoneContacts() {
        // 在后台完成
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The phone book is read only inside onGranted, after the READ_CONTACTS request
                // made from this background thread.
                String[] permissions = new String[]{Manifest.permission.READ_CONTACTS}; // 只传入单个
                PermissionManager.getInstance().requestPermissions((Activity) context, permissions, new PermissionManager.PermissionCallback() {

                    @Override
                    public void onGranted() {

                        try {
                            ContentResolver cr = getContentResolver();
                            // One phone query is run per contact, so cost grows with the number of
                            // contacts.
                            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                            // phonemap maps each normalized number to its contact's display name;
                            // when two contacts share a number, the one read later wins. phoneNos
                            // joins all numbers with commas; for example, "138-0000 0000" and "139
                            // 1111" become "13800000000,1391111".
                            Map<String, String> phonemap = new HashMap<>();
                            String phoneNos = "";
                            while (cur.moveToNext()) {
                                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null,
                                        null);
                                while (pCur.moveToNext()) {
                                    // Dashes and spaces are stripped so the map key and the query
                                    // text use the same form of each number.
                                    String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-", "").replace(" ", "");
                                    // 对存到本地变量中
                                    phonemap.put(phoneNo, name);
                                    if (phoneNos.length() > 0) {
                                        phoneNos += ",";
                                    }
                                    phoneNos += phoneNo;
                                }
                                pCur.close();
                            }
                            cur.close();
                            // No search is sent when no contact has a number.
                            if (phoneNos.length() > 0) {
                                // The joined numbers are passed as the search keyword with no page
                                // token, and the returned token is not kept, so only the first
                                // page of matches is used.
                                ContactSearchService.searchUsers(phoneNos, null, new UiManager.UserSearchCallback() {

                                    @Override
                                    public void onUsersFound(final Map<String, Contact> items, String pageToken) {
                                        // The shown list is changed on the UI thread only.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Indexes the current contactItems by id, so each
                                                // found user either updates the existing entry or is
                                                // appended once.
                                                Map<String, Contact> originItems = new HashMap<>();
                                                for (Contact item : contactItems) {
                                                    originItems.put(item.id, item);
                                                }
                                                for (String key : items.keySet()) {
                                                    Contact origin = originItems.get(key);
                                                    Contact currContact = items.get(key);
                                                    if (origin == null) {
                                                        // The phone-book name is looked up by the user's
                                                        // phone field; it is null when phonemap has no entry
                                                        // for that value.
                                                        currContact.contactName = phonemap.get(currContact.phone);
                                                        contactItems.add(currContact);
                                                    } else {
                                                        // Existing entries, such as friends loaded earlier,
                                                        // keep their object and flag but take the phone-book
                                                        // name and the phone number.
                                                        origin.contactName = phonemap.get(currContact.phone);
                                                        origin.phone = currContact.phone;
                                                    }
                                                }
                                                // userAdapter exists only in chat mode, and this
                                                // method is called only from that branch.
                                                userAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }, 0);
                            }
                        } catch (Exception e) {
                            // Any exception thrown in this block is printed, and the remaining
                            // contact rows are skipped.
                            e.printStackTrace();

                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to PermissionManager so the request made in loadPhoneContacts can reach
        // its callback.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_contact_search);
        context = this;
        searchBar = (IMSearchBar) findViewById(R.id.imSearchBar);
        noDataView = (TextView) findViewById(R.id.tvNoData);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner; it reloads nothing.
                refreshLayout.setRefreshing(false);
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        // 触摸列表时收起软键盘
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DensityUtil.hideSoftInput((Activity) context);
                // Returning false leaves the touch to the list, so scrolling and item clicks still
                // work.
                return false;
            }
        });

        // getExtras() and the SEARCH_TYPE string are used without null checks here and below, so
        // both must be present in the intent.
        hint = getIntent().getExtras().getString("KEY_WORD_HINT");
        searchBar.setHint(hint);

        // The spinner stays on until the initial local list has loaded.
        refreshLayout.setRefreshing(true);

        // 根据从哪里搜索分为2中情况
        if (getIntent().getExtras().getString("SEARCH_TYPE").equals("TYPE_CHAT")) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_bottom_more, null);
            moreView = view.findViewById(R.id.tvMore);
            // The footer starts hidden and is shown only when a search returns a page token.
            moreView.setVisibility(View.GONE);
            moreView.setOnClickListener(onMoreClickListener);
            listView.addFooterView(view);
            friendsData = getIntent().getStringArrayListExtra("FRIENDS_DATA");
            // 聊天组件
            userAdapter = new SearchUserAdapter(getActivity());
            listView.setAdapter(userAdapter);
            userAdapter.setUsers(contactItems);
            // 首先从本地的列表查数据
            if (friendsData == null || friendsData.size() == 0) {
                refreshLayout.setRefreshing(false);
                userAdapter.notifyDataSetChanged();
                loadPhoneContacts();
            } else {
                UserInfoLoader.getInstance().loadUserInfo(getActivity(), friendsData, new UserInfoLoader.UserInfoCallback() {

                    @Override
                    public void onLoaded(int position, ExtraData userInfo) {
                        if (userInfo != null) {
                            // Friends are flagged true, as loaded groups are, which marks them as
                            // local entries in search results.
                            contactItems.add(new Contact(userInfo.label, userInfo.value, userInfo.key, true));
                        }
                        if (position == friendsData.size() - 1) {
                            refreshLayout.setRefreshing(false);
                            userAdapter.notifyDataSetChanged();
                            loadPhoneContacts();
                        }
                    }
                });
            }
        } else {
            // The new-group header is added only in group mode.
            newGroupHeader = LayoutInflater.from(context).inflate(R.layout.list_header_new_group, null);
            listView.addHeaderView(newGroupHeader);
            newGroupHeader.setOnClickListener(onNewGroupClickListener);
            groups = ImClientProvider.getClient().getAllGroups();
            List<String> groupIds = new ArrayList<>();
            for (GroupDetail item : groups) {
                groupIds.add(item.getGroupId());
            }
            // 群组组件
            groupAdapter = new GroupListAdapter(getActivity());
            listView.setAdapter(groupAdapter);
            groupAdapter.setGroups(contactItems);
            // The check below waits for index size minus 1, so for an empty group list the spinner
            // is stopped here.
            if (groupIds.isEmpty()) {
                refreshLayout.setRefreshing(false);
            }
            UserInfoLoader.getInstance().loadUserInfo(getActivity(), groupIds, new UserInfoLoader.UserInfoCallback() {

                @Override
                public void onLoaded(int position, ExtraData userInfo) {
                    if (userInfo != null) {
                        contactItems.add(new Contact(userInfo.label, userInfo.value, userInfo.key, true));
                    }
                    // This compares against groups.size(), which equals groupIds.size().
                    if (position == groups.size() - 1) {
                        refreshLayout.setRefreshing(false);
                        groupAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        // Searches start only from a tap on the search bar.
        searchBar.setOnClickListener(onSearchClickListener);
    }
}
