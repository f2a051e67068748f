/*
 * Chat row for an invitation message whose text body holds six bracketed fields: state, project
 * name, area, time, cost and order id. It shows these with fixed label prefixes and turns the
 * state into a status line that also depends on the message direction. Tapping the row sends a
 * broadcast carrying the order id and the app's package name. Parsing and the click listener are
 * redone on every setup, so a reused row reflects its current message.
 */
package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.util.PackageUtils;
import com.calroria.AppResources;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.EaseChatRow;

public class ChatRowYueCell extends EaseChatRow{

    private TextView projectNameView;
    private TextView timeView;
    private TextView areaView;
    private TextView costView;
    private TextView stateView;

    public ChatRowYueCell(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateLayout() {
        inflater.inflate(AppResources.layout.ease_row_yue, this);
    }

    @Override
    protected void onFindViews() {
        projectNameView = (TextView) findViewById(AppResources.id.tvProjectName);
        timeView        = (TextView) findViewById(AppResources.id.tvTime);
        areaView        = (TextView) findViewById(AppResources.id.tvArea);
        costView        = (TextView) findViewById(AppResources.id.tvCost);
        stateView       = (TextView) findViewById(AppResources.id.tvState);
    }

    @Override
    protected void onSetupContent() {
        IMMessage.IMDirect direct = message.getDirect();
        String body        = message.getMessageBody().getTextBody().getMessage();
        // For example, "[S][Yoga][Park][9:00][50][77]" gives state "[S", project "Yoga", area
        // "Park", time "9:00", cost "50" and order id "77]". The outer brackets are then stripped
        // from the first and last fields.
        String[] arr       = body.split("\\]\\[");

        String state       = fieldAt(arr, 0);
        String projectName = fieldAt(arr, 1);
        // Field 3 is the time and field 2 is the area, so the reads are not in index order.
        String time        = fieldAt(arr, 3);
        String area        = fieldAt(arr, 2);
        String cost        = fieldAt(arr, 4);
        String orderId     = fieldAt(arr, 5);

        // The leading bracket is removed only when the state starts with one. An empty state is
        // left unchanged.
        if (state.indexOf("[") == 0) {
            state = state.substring(1);
        }

        if (orderId.length() > 0 && orderId.indexOf("]") == orderId.length() - 1) {
            orderId = orderId.substring(0, orderId.length() - 1);
        }

        projectNameView.setText(projectName);
        timeView.setText("时间：" + time);
        areaView.setText("地点：" + area);
        costView.setText("金额：" + cost);

        // Each of the two recognised state words gets its own label. Any other state, including an
        // empty one, falls back to one label for received messages and another for sent ones.
        if (state.equals("同意")) {
            stateView.setText("同意邀请");
        }else if (state.equals("拒绝")) {
            stateView.setText("拒绝邀请");
        }else {
            if (direct == IMMessage.IMDirect.RECEIVE) {
                stateView.setText("点击进入");
            }else {
                stateView.setText("等待确认");
            }
        }

        // Copied into a final local so that the anonymous listener can capture it.
        final String f_orderId = orderId;
        // The listener covers the whole row, not just the bubble; onBubbleClick itself does
        // nothing.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sent as an implicit broadcast under this action. The fixed "key" names the
                // event, and "value" carries the order id, which is empty when the body has fewer
                // than six fields.
                intent.setAction("com.solvelio.HybridCore.HybWebView.BROAD_CAST_ACTION");
                intent.putExtra("packageName", PackageUtils.getAppPackageName(getContext()));
                intent.putExtra("key", "hx_chat_item_dingdan_click");
                intent.putExtra("value", f_orderId);
                getContext().sendBroadcast(intent);
            }
        });

    }

    private static String fieldAt(String[] arr, int index) {
        return index < arr.length ? arr[index] : "";
    }

    @Override
    protected void onBubbleClick() {

    }

    @Override
    protected void onRefreshView() {
        adapter.notifyDataSetChanged();
    }

}
