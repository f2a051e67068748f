/*
 * Handles Xiaomi push callbacks through the Hyphenate receiver: an arriving notification gets the
 * base handling plus a long toast with its content, topic, alias and user account, and a click
 * does nothing.
 */
package com.calroria;

import android.content.Context;
import android.widget.Toast;

import com.hyphenate.chat.EMMipushReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class IMMipushReceiver extends EMMipushReceiver{
	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		// The base handling runs before the toast is shown.
		super.onNotificationMessageArrived(context, message);
		Toast.makeText(context,"mMessage="+message.getContent()+", mTopic="+message.getTopic()+
				", mAlias="+message.getAlias()+ ", mUserAccount="+message.getUserAccount(),Toast.LENGTH_LONG).show();
	}
	
	
	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		// the default click handling is intentionally not invoked
	}

	
}
