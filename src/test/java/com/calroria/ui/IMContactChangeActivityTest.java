/*
 * Tests the notices screen for group join requests. An owner creates a group that needs approval,
 * applicants apply from their own logins, and the owner accepts one request and declines another
 * from the list rows. The accept and decline finish off the main thread, so the test polls the
 * stored InvitationMessage status and then idles the main looper before checking membership
 * through the client.
 */
package com.calroria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.chat.EMGroupManager;
import com.calroria.R;
import com.calroria.TestAccounts;
import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.model.GroupDetail;
import com.calroria.model.GroupOptions;
import com.calroria.model.InvitationMessage;
import com.calroria.util.ChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IMContactChangeActivityTest {
    private final ImClient client = ImClientProvider.getClient();

    @Test
    public void aGroupApplicationIsAcceptedOrDeclined() throws Exception {
        String owner = TestAccounts.create("owner");
        String applicant = TestAccounts.create("applicant");
        TestAccounts.login(owner);
        GroupOptions options = new GroupOptions();
        // With this style an application waits for the owner instead of joining the group
        // directly.
        options.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
        GroupDetail group = client.createGroup("team", "", new String[0], "", options);
        TestAccounts.login(applicant);
        client.applyJoinGroup(group.getGroupId(), "let me in");
        TestAccounts.login(owner);

        ActivityController<IMContactChangeActivity> screen = Robolectric.buildActivity(IMContactChangeActivity.class).setup();
        IMContactChangeActivity notices = screen.get();
        ListView list = (ListView) notices.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        // btn1 accepts: afterwards the status must be 9 and the applicant a member.
        row.findViewById(R.id.btn1).performClick();
        // The loop below polls the status field of this object, so it relies on the handler
        // updating this same instance.
        InvitationMessage notice = ChatManager.getInstance().getInvitationMessages(notices).get(0);
        // At most 100 waits of 20 ms, about two seconds, for the status to change.
        for (int i = 0; i < 100 && notice.status != 9; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(9, notice.status);
        assertTrue(client.fetchGroupMembers(group.getGroupId()).contains(applicant));
        // The first screen is torn down before a second one is built for the next request.
        screen.pause().stop().destroy();

        String other = TestAccounts.create("other");
        TestAccounts.login(other);
        client.applyJoinGroup(group.getGroupId(), "me too");
        TestAccounts.login(owner);
        screen = Robolectric.buildActivity(IMContactChangeActivity.class).setup();
        list = (ListView) screen.get().findViewById(R.id.listview);
        // The newer notice is at index 1 of the stored list but, per the comment below, in adapter
        // row 0, so the store keeps oldest first and the screen shows newest first.
        notice = ChatManager.getInstance().getInvitationMessages(screen.get()).get(1);
        assertEquals(other, notice.from);
        // the newest notice is the first row
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn0).performClick();
        // btn0 declines: the status must reach 10 and the applicant must stay outside the group.
        for (int i = 0; i < 100 && notice.status != 10; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, notice.status);
        assertTrue(!client.fetchGroupMembers(group.getGroupId()).contains(other));
        screen.pause().stop().destroy();
    }
}
