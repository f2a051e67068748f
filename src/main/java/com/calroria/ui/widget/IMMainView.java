/*
 * Stacks a two-tab title bar above a conversation list and a contact list, and shows one list at a
 * time according to the chosen tab. init builds and adds the three children in order and
 * initializes both lists. refresh and release only forward to the two lists, so they need init to
 * have run first.
 */
package com.calroria.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class IMMainView extends LinearLayout {
    private IMTitleTabBar titleBar;
    private IMConversationListView conversationList;
    private IMContactExpandableListView contactList;

    public IMMainView(Context context) {
        super(context);
    }

    public IMMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void refresh() {
        conversationList.refresh();
        contactList.refresh();
    }

    public void init(Activity activity) {
        setOrientation(LinearLayout.VERTICAL);

        titleBar = new IMTitleTabBar(this.getContext());
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(titleBar);

        // Index 0 shows the conversation list and any other index shows the contact list. The
        // listener is set before the lists exist, which works because it only runs on a click.
        titleBar.setListener(new IMTitleTabBar.TabListener() {
            @Override
            public void onTabSelected(int index) {
                if (index == 0) {
                    conversationList.setVisibility(View.VISIBLE);
                    contactList.setVisibility(View.GONE);
                } else {
                    conversationList.setVisibility(View.GONE);
                    contactList.setVisibility(View.VISIBLE);
                }
            }
        });

        conversationList = new IMConversationListView(this.getContext());
        conversationList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        conversationList.setBackgroundColor(Color.WHITE);
        addView(conversationList);
        conversationList.init(activity);

        // The contact list starts hidden, so the conversation list shows first, matching the bar's
        // initial index 0.
        contactList = new IMContactExpandableListView(activity);
        contactList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contactList.setVisibility(View.GONE);
        addView(contactList);
        contactList.init(activity);
    }

    public void release() {
        conversationList.release();
        contactList.release();
    }
}
