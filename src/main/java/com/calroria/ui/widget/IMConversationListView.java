/*
 * A list view of the conversations that have at least one message, ordered so the newest last
 * message comes first. init creates the adapter, registers a local broadcast receiver for contact
 * and group changes, and adds a message listener to the client; release removes both. Every
 * trigger calls reloadConversations: refresh, either broadcast, or incoming messages posted to the
 * UI thread. That method rebuilds the shared conversations list, attaches user info to each
 * conversation through UserInfoLoader and hands the list to the adapter.
 */
package com.calroria.ui.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.widget.ListView;

import com.calroria.client.ImClientProvider;
import com.calroria.listener.MessageListener;
import com.calroria.model.ExtraData;
import com.calroria.model.IMConversation;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.adapter.ConversationAdapter;
import com.calroria.util.UserInfoLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class IMConversationListView extends ListView {
    private Activity activity;
    private ConversationAdapter adapter;
    private List<IMConversation> conversations = new ArrayList<IMConversation>();

    public IMConversationListView(Context context) {
        super(context);
    }

    public IMConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMConversationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sorts by time in descending order. For example, times 100, 300 and 200 become 300, 200, 100.
     * Collections.sort is stable, so equal times keep their order.
     */
    private void sortByLastTime(List<Pair<Long, IMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, IMConversation>>() {
            @Override
            public int compare(Pair<Long, IMConversation> con1, Pair<Long, IMConversation> con2) {
                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    private void reloadConversations() {
        conversations.clear();

        Map<String, IMConversation> map = ImClientProvider.getClient().getAllConversations();
        List<Pair<Long, IMConversation>> sortList = new ArrayList<Pair<Long, IMConversation>>();

        // The loop holds the map's lock while iterating, so other code that locks the same map
        // cannot change it midway.
        synchronized (map) {
            for (IMConversation conversation : map.values()) {
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, IMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }

        // If sorting fails, the error is printed and the reload continues with the list as it
        // stands.
        try {
            sortByLastTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Pair<Long, IMConversation> sortItem : sortList) {
            conversations.add(sortItem.second);
        }

        // The ids are collected in sorted order, so callback index i refers to
        // conversations.get(i).
        List<String> users = new ArrayList<String>();

        for (IMConversation conversation : conversations) {
            users.add(conversation.getConversationId());
        }

        // With no conversations, no callback can reach a last index, so the empty list is pushed
        // to the adapter here.
        if (users.isEmpty()) {
            adapter.setConversations(conversations);
            adapter.notifyDataSetChanged();
        }
        UserInfoLoader.getInstance().loadUserInfo(activity, users, new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onLoaded(int resultIndex, ExtraData item) {
                // Stores the result at the same index even when item is null.
                conversations.get(resultIndex).setExtra(item);

                // The adapter is updated once the last index is loaded.
                if (resultIndex == conversations.size() - 1) {
                    adapter.setConversations(conversations);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void refresh() {
        reloadConversations();
    }

    /**
     * Only onReceived acts: it posts a full reload to the UI thread through the activity. The
     * other callbacks do nothing.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onReceived(List<IMMessage> messages) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    reloadConversations();
                }
            });
        }

        @Override
        public void onCmdReceived(List<IMMessage> messages) {

        }

        @Override
        public void onChanged(IMMessage imMessage, Object change) {

        }

        @Override
        public void onRead(List<IMMessage> messages) {

        }

        @Override
        public void onDelivered(List<IMMessage> messages) {

        }
    };

    /**
     * Must run before refresh or any event, because the adapter and activity used by
     * reloadConversations are set here.
     */
    public void init(Activity activity) {
        this.activity = activity;
        adapter = new ConversationAdapter(activity);
        setAdapter(adapter);

        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                String action = intent.getAction();
                if (action.equals("action_contact_changed") || action.equals("action_group_changed")) {
                    reloadConversations();
                }
            }
        };
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        ImClientProvider.getClient().addMessageListener(messageListener);
    }

    /**
     * Undoes both registrations from init, so it requires init to have run.
     */
    public void release() {
        localBroadcastManager.unregisterReceiver(receiver);
        ImClientProvider.getClient().removeMessageListener(messageListener);
    }

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;


}
