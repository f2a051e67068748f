/*
 * Two-tab chat panel: a title tab bar above two full-size lists, of which only one shows at a
 * time. The constructors build nothing. init must be called with an Activity before
 * refreshContacts, which otherwise finds no contact list. Tab 0 shows the public expandable list,
 * whose adapter is left to callers, and any other tab shows the contact list.
 */
package com.quadatix.huati.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.quadatix.huati.R;
import com.calroria.ui.widget.IMContactExpandableListView;
import com.calroria.ui.widget.IMTitleTabBar;

public class TabChatView extends LinearLayout{

    public TabChatView(Context context) {
        super(context);
    }

    public TabChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public TabChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private IMTitleTabBar tabBar;
    private IMContactExpandableListView contactList;

    /**
     * Public so callers can fill it. It is visible by default, while the contact list starts
     * hidden.
     */
    public ExpandableListView expandableList;

    public void refreshContacts() {
        contactList.refresh();
    }

    public void init(Activity activity) {

        this.setOrientation(LinearLayout.VERTICAL);

        tabBar=new IMTitleTabBar(this.getContext());
        tabBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(tabBar);

        // Requires the tab bar to contain a view with id left_layout, which is hidden.
        tabBar.findViewById(R.id.left_layout).setVisibility(INVISIBLE);

        tabBar.setListener(new IMTitleTabBar.TabListener() {

            @Override
            public void onTabSelected(int tabIndex) {

                // Index 0 shows the expandable list; every other index shows the contacts.
                if(tabIndex == 0) {
                    expandableList.setVisibility(VISIBLE);
                    contactList.setVisibility(GONE);
                } else {
                    expandableList.setVisibility(GONE);
                    contactList.setVisibility(VISIBLE);

                }
            }
        });

        expandableList = new ExpandableListView(activity);
        expandableList.setGroupIndicator(null);
        expandableList.setDividerHeight(0);

        expandableList.setBackgroundColor(0xFFF4FAF6);
        expandableList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(expandableList);

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, so groups do not expand or collapse on
                // tap.
                return true;
            }
        });

        contactList = new IMContactExpandableListView(activity);
        contactList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contactList.setVisibility(GONE);
        this.addView(contactList);

        // Initialised with the Activity after being added; refreshContacts relies on this list
        // existing.
        contactList.init(activity);

        contactList.setVisibility(GONE);


    }
}
