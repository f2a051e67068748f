/*
 * Checks when NotificationHelper alerts for a message and how an arriving push is shown. An alert
 * vibrates for a message not alerted before, stays silent for the same message again, and stays
 * silent when the last alert was less than a second earlier. The push test broadcasts a
 * message-arrived intent and expects the push's fields in a toast.
 */
package com.calroria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.calroria.TestAccounts;
import com.calroria.client.ImClientProvider;
import com.calroria.model.IMMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMessageAlertsOnceAndAlertsComeNoCloserThanASecond() throws Exception {
        String alice = TestAccounts.create("alice");
        TestAccounts.login(alice);
        IMMessage first = IMMessage.createTextMessage("one", "bob");
        IMMessage second = IMMessage.createTextMessage("two", "bob");
        ImClientProvider.getClient().sendMessage(first);
        ImClientProvider.getClient().sendMessage(second);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        NotificationHelper helper = new NotificationHelper(app);

        helper.alertForMessage(first);
        assertTrue(shadowOf(vibrator).isVibrating());
        vibrator.cancel();
        // Waiting 1.1 s puts the next alerts past the one-second gap, so only the repeat rule can
        // silence the next call.
        Thread.sleep(1100);
        helper.alertForMessage(first);
        // The same message a second time gives no vibration.
        assertTrue(!shadowOf(vibrator).isVibrating());
        helper.alertForMessage(second);
        assertTrue(shadowOf(vibrator).isVibrating());
        vibrator.cancel();
        // This alert comes right after the one for the second message, inside the one-second gap,
        // so it must not vibrate.
        helper.alertForMessage(IMMessage.createTextMessage("three", "bob"));
        assertTrue(!shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aPushThatArrivesIsShown() {
        // setPackage limits the broadcast to receivers in this app.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("message", new MiPushMessage("new order", "orders", "bob", "bob@huati")));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The toast shows the push's string form: message, topic, alias and user account in that
        // order.
        assertEquals("mMessage=new order, mTopic=orders, mAlias=bob, mUserAccount=bob@huati", ShadowToast.getTextOfLatestToast());
    }
}
