/*
 * Extends the tab main screen with two bridge-driven views that start hidden: a home search bar at
 * the top and an expandable chat list above the last child of the container. Whenever a tab is
 * selected or the screen resumes, it attaches itself as the listener on each page bridge that is
 * an HYBJsObjCModelSport. When a page then calls setHomeSearchBar or setChatTabList, the matching
 * view is filled and shown.
 */
package com.quadatix.huati;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;

import com.quadatix.huati.callback.ChatListSettingListener;
import com.quadatix.huati.callback.HomeSearchBarListener;
import com.quadatix.huati.widget.HomeSearchBar;
import com.quadatix.huati.widget.TabChatView;
import com.solvelio.Activity.TabMainActivity;
import com.solvelio.CusWidget.TabFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tab main screen that openChatTabMain opens; it reads the same PARAMS_KEY as TabMainActivity.
 * Above the tabs it hosts the home search bar and the chat list that its pages set:
 * setHomeSearchBar {editDes, locationDes, rightIcon, rightIconHighlight, highlight} and
 * setChatTabList [{title, items: [text]}] (the chat list's first tab; the second lists contacts).
 */
public class ChatTabMainActivity extends TabMainActivity implements HomeSearchBarListener, ChatListSettingListener
    {
    /**
     * Created in onCreate and kept GONE until a page sends its settings.
     */
    HomeSearchBar searchBar;
    TabChatView chatView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both views are inserted into the LinearLayout that holds the fragment container, so it
        // must be a LinearLayout or the cast fails.
        LinearLayout root = (LinearLayout) findViewById(R.id.fragment_container).getParent();
        searchBar = new HomeSearchBar(this);
        searchBar.setVisibility(View.GONE);
        root.addView(searchBar, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.bar_height)));
        chatView = new TabChatView(this);
        chatView.init(this);
        chatView.setVisibility(View.GONE);
        // Placed just before the current last child, with height 0 and weight 1, so it takes the
        // leftover vertical space.
        root.addView(chatView, root.getChildCount() - 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    public void onTabSelected(int position)
    {
        super.onTabSelected(position);
        // The newly selected page may have just been attached, so its bridge needs the listeners.
        listenToPages();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        listenToPages();
    }

    // each tab page's bridge exists once its fragment is attached
    private void listenToPages()
    {
        // Runs pending fragment transactions first, so that fragments added but not yet attached
        // have their jsBridge set before the loop checks it.
        getSupportFragmentManager().executePendingTransactions();
        for (TabFragment fragment : fragments)
        {
            if (fragment.jsBridge instanceof HYBJsObjCModelSport)
            {
                ((HYBJsObjCModelSport) fragment.jsBridge).setOnHomeSearchBarListener(this);
                ((HYBJsObjCModelSport) fragment.jsBridge).onChatListSettingListener = this;
            }
        }
    }

    @Override
    public void onSetHomeSearchBar(JSONObject result)
    {
        searchBar.setVisibility(View.VISIBLE);
        // optString gives "" and optBoolean gives false for missing keys, so a partial object
        // clears the fields it omits.
        searchBar.setEditDes(result.optString("editDes"));
        searchBar.setLocationDes(result.optString("locationDes"));
        searchBar.setRightIcon(result.optString("rightIcon"), result.optString("rightIconHighlight"));
        searchBar.setRightIconHightLight(result.optBoolean("highlight"));
    }

    /**
     * For example, [{"title":"A","items":["x","y"]}] gives one group "A" with children "x" and
     * "y". A group with no "items" array is shown with no children.
     */
    @Override
    public void onSetChatTabList(JSONArray array)
    {
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject group = array.optJSONObject(i);
            groups.add(Collections.singletonMap("text", group.optString("title")));
            List<Map<String, String>> items = new ArrayList<Map<String, String>>();
            JSONArray texts = group.optJSONArray("items");
            for (int j = 0; texts != null && j < texts.length(); j++)
            {
                items.add(Collections.singletonMap("text", texts.optString(j)));
            }
            children.add(items);
        }
        String[] from = {"text"};
        int[] to = {android.R.id.text1};
        // Every call replaces the whole adapter, so the list shows only the latest array.
        chatView.expandableList.setAdapter(new SimpleExpandableListAdapter(this, groups, android.R.layout.simple_expandable_list_item_1,
                from, to, children, android.R.layout.simple_list_item_1, from, to));
        // All groups start expanded.
        for (int i = 0; i < groups.size(); i++)
        {
            chatView.expandableList.expandGroup(i);
        }
        chatView.setVisibility(View.VISIBLE);
    }
    }
