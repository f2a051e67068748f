/*
 * Switches between a conversation list and a contact view under a title tab bar: tab 0 shows the
 * conversations and any other index shows the contacts. Both child views are initialized with the
 * host activity once it exists, refreshed on every resume, and released when the fragment is
 * destroyed.
 */
package com.calroria.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calroria.AppResources;
import com.calroria.ui.widget.IMContactView;
import com.calroria.ui.widget.IMConversationListView;
import com.calroria.ui.widget.IMTitleTabBar;

public class IMMainFragment extends Fragment {
    private View rootView;
    private IMConversationListView conversationListView;
    private IMContactView contactView;
    private IMTitleTabBar titleTabBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.layout.im_fragment_main, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        conversationListView = (IMConversationListView) rootView.findViewById(AppResources.id.lvConversation);
        contactView = (IMContactView) rootView.findViewById(AppResources.id.contactView);
        // Both views receive the host activity, which getActivity returns at this stage of the
        // lifecycle.
        conversationListView.init(getActivity());
        contactView.init(getActivity());
        titleTabBar = (IMTitleTabBar) rootView.findViewById(AppResources.id.imTitleTabBar);
        titleTabBar.setListener(new IMTitleTabBar.TabListener() {
            @Override
            public void onTabSelected(int index) {
                // Each selection leaves exactly one of the two views visible.
                if (index == 0) {
                    conversationListView.setVisibility(View.VISIBLE);
                    contactView.setVisibility(View.GONE);
                } else {
                    conversationListView.setVisibility(View.GONE);
                    contactView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the init calls made in onActivityCreated.
        conversationListView.release();
        contactView.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows changes made while another screen was in front, such as
        // a new group.
        conversationListView.refresh();
        contactView.refresh();
    }
}
