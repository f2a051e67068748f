/*
 * Robolectric tests of the group screens: searching groups by name, joining an open group or
 * applying to one that needs approval, creating a group with picked friends, and the group info
 * screen's rename, admin grant, leave and dissolve actions. Groups are made through the client,
 * and the screens are driven through their views and the AlertDialogs Robolectric records.
 * Views.await idles the main looper until off-thread results show. Accounts are switched with
 * TestAccounts.login so each role's view of the same group can be checked.
 */
package com.calroria.ui;

import static com.calroria.Views.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroria.R;
import com.calroria.TestAccounts;
import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.model.Contact;
import com.calroria.model.GroupDetail;
import com.calroria.model.GroupOptions;
import com.calroria.util.ChatManager;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.exceptions.HyphenateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * The client every step acts through, as whichever account last logged in.
     */
    private final ImClient client = ImClientProvider.getClient();

    /**
     * Creates a group as the logged-in account with the given style and initial members, passing
     * "about " plus the name as the text after the name.
     */
    private GroupDetail group(String name, EMGroupManager.EMGroupStyle style, String... members) throws Exception {
        GroupOptions options = new GroupOptions();
        options.style = style;
        return client.createGroup(name, "about " + name, members, "", options);
    }

    /**
     * Reads a recorded dialog's message through its shadow as a String, so it compares with
     * equals.
     */
    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void groupsAreSearchedJoinedFirstAndJoinedOrAppliedTo() throws Exception {
        // The nanoTime tag limits the search to the three groups made here.
        String tag = "Club" + System.nanoTime();
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(bob);
        // Bob owns the open and the approval group; alice owns the private one, so one result is
        // already hers.
        final GroupDetail open = group(tag + "Open", EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin);
        GroupDetail apply = group(tag + "Apply", EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval);
        TestAccounts.login(alice);
        group(tag + "Mine", EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite);

        IMContactSearchActivity search = Robolectric.buildActivity(IMContactSearchActivity.class, new Intent()
                .putExtra("KEY_WORD_HINT", "hint").putExtra("SEARCH_TYPE", "TYPE_GROUP")).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.listview);
        ((EditText) search.findViewById(R.id.edKeyword)).setText(tag);
        search.findViewById(R.id.btnSearch).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Four rows for three groups; the assertions read groups from rows 1 to 3.
                return list.getAdapter().getCount() == 4;
            }
        });
        // Alice's own group comes first among the groups, in row 1, and is marked added.
        assertEquals(tag + "Mine", ((Contact) list.getAdapter().getItem(1)).name);
        assertTrue(((Contact) list.getAdapter().getItem(1)).added);
        // The two public groups may come in either order, so the open group's row is found by id.
        int openRow = ((Contact) list.getAdapter().getItem(2)).id.equals(open.getGroupId()) ? 2 : 3;
        list.getAdapter().getView(openRow, null, list).performClick();
        Intent join = shadowOf(search).getNextStartedActivity();
        assertEquals(IMJoinGroupActivity.class.getName(), join.getComponent().getClassName());

        // The button label appears only after the screen's background work; for an open group it
        // must be the direct-join text.
        final IMJoinGroupActivity joining = Robolectric.buildActivity(IMJoinGroupActivity.class, join).setup().get();
        final Button button = (Button) joining.findViewById(R.id.btnCenter);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "直接加入".equals(button.getText().toString());
            }
        });
        button.performClick();
        // A successful join finishes the screen, opens the group info screen and makes alice a
        // member on the server.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return joining.isFinishing();
            }
        });
        assertEquals(IMGroupInfoActivity.class.getName(), shadowOf(joining).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.fetchGroupMembers(open.getGroupId()).contains(alice));

        // Opened directly with the approval group's id in the groupId extra.
        final IMJoinGroupActivity applying = Robolectric.buildActivity(IMJoinGroupActivity.class,
                new Intent().putExtra("groupId", apply.getGroupId())).setup().get();
        final Button applyButton = (Button) applying.findViewById(R.id.btnCenter);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // For a group that needs approval the label is the apply text.
                return "申请加入".equals(applyButton.getText().toString());
            }
        });
        ((EditText) applying.findViewById(R.id.edReason)).setText("me too");
        applyButton.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Success shows as a dialog whose message begins with the success text.
                return message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("申请成功");
            }
        });
        TestAccounts.login(bob);
        // Bob's first notice carries status 8 for alice's application.
        assertEquals(8, ChatManager.getInstance().getInvitationMessages(RuntimeEnvironment.getApplication()).get(0).status);
    }

    @Test
    public void aGroupNeedsANameAndIsCreatedWithThePickedFriends() throws Exception {
        final String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.befriend(alice, bob);
        TestAccounts.login(alice);
        client.fetchAllContacts(RuntimeEnvironment.getApplication());

        IMNewGroupActivity create = Robolectric.buildActivity(IMNewGroupActivity.class).setup().get();
        // The loop keeps the last Button child of the title bar, taken as the create button.
        Button createButton = null;
        View bar = create.findViewById(R.id.easeTitleBar);
        for (int i = 0; i < ((android.view.ViewGroup) bar).getChildCount(); i++) {
            if (((android.view.ViewGroup) bar).getChildAt(i) instanceof Button) {
                createButton = (Button) ((android.view.ViewGroup) bar).getChildAt(i);
            }
        }
        // With no name entered, create shows the name-required dialog instead of creating.
        createButton.performClick();
        assertEquals("群组名不能为空！", message(ShadowAlertDialog.getLatestAlertDialog()));

        GridView persons = (GridView) create.findViewById(R.id.gridview);
        // The last grid cell starts the person picker for a result.
        persons.getAdapter().getView(persons.getAdapter().getCount() - 1, null, persons).performClick();
        Intent pickIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        IMPickPersonActivity pick = Robolectric.buildActivity(IMPickPersonActivity.class, pickIntent).setup().get();
        GridView candidates = (GridView) pick.findViewById(R.id.gridview);
        // Picks the first candidate; bob is alice's only friend.
        candidates.getAdapter().getView(0, null, candidates).performClick();
        pick.findViewById(R.id.btnOk).performClick();
        // Robolectric does not return results by itself, so the picker's result is handed back to
        // the create screen by hand.
        shadowOf(create).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        ((EditText) create.findViewById(R.id.edName)).setText("Badminton");
        ((CheckBox) create.findViewById(R.id.cb_public)).setChecked(true);
        ((CheckBox) create.findViewById(R.id.cb_member_inviter)).setChecked(true);
        // The checks below expect a group named Badminton that reports isMembersOnly and has bob
        // as member.
        createButton.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !client.getAllGroups().isEmpty();
            }
        });
        // Alice's only group, so index 0 is the new one.
        GroupDetail made = client.getAllGroups().get(0);
        assertEquals("Badminton", made.getGroupName());
        assertTrue(made.isMembersOnly());
        assertTrue(client.fetchGroupMembers(made.getGroupId()).contains(bob));
    }

    /**
     * Opens the info screen for a group and waits for the title bar's right part to become
     * visible, used here as the sign the screen is ready.
     */
    private IMGroupInfoActivity info(final GroupDetail group) throws Exception {
        final IMGroupInfoActivity info = Robolectric.buildActivity(IMGroupInfoActivity.class,
                new Intent().putExtra("groupId", group.getGroupId())).setup().get();
        final View more = ((com.calroria.ui.widget.EaseTitleBar) info.findViewById(R.id.easeTitleBar)).getRightLayout();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return more.getVisibility() == View.VISIBLE;
            }
        });
        return info;
    }

    // the menu a tap on the member opens
    private static List<String> menu(IMGroupInfoActivity info, String member) {
        // Clicks the cell whose nickname is the member and reads the labels of the list dialog it
        // opens; null if no cell matches.
        GridView grid = (GridView) info.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (member.equals(((TextView) cell.findViewById(R.id.tvNickName)).getText().toString())) {
                cell.performClick();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                List<String> items = new ArrayList<String>();
                for (int j = 0; j < dialog.getListView().getAdapter().getCount(); j++) {
                    items.add(String.valueOf(dialog.getListView().getAdapter().getItem(j)));
                }
                return items;
            }
        }
        return null;
    }

    @Test
    public void theOwnerRanksRenamesAndDissolvesAndAMemberMayOnlyLeave() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        String carol = TestAccounts.create("carol");
        TestAccounts.login(alice);
        // Alice owns a private group with bob and carol as members.
        final GroupDetail team = group("team", EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite, bob, carol);

        IMGroupInfoActivity owner = info(team);
        // Tapping the name opens a rename dialog holding an edit view.
        owner.findViewById(R.id.tvName).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("team two");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws HyphenateException {
                return "team two".equals(client.getGroupFromServer(team.getGroupId()).getGroupName());
            }
        });
        // To the owner, bob's menu offers granting admin and kicking out; the grant is chosen by
        // its position.
        List<String> actions = menu(owner, bob);
        assertTrue(actions.contains("添加管理员权限"));
        assertTrue(actions.contains("踢出群组"));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, actions.indexOf("添加管理员权限"), 0);
        await(new Callable<Boolean>() {
            public Boolean call() throws HyphenateException {
                // One admin once the server reflects the grant.
                return client.getGroupFromServer(team.getGroupId()).getAdminList().size() == 1;
            }
        });

        TestAccounts.login(carol);
        IMGroupInfoActivity member = info(team);
        // A plain member sees only view-profile and cancel for another member.
        assertEquals("[查看用户资料, 取消]", menu(member, bob).toString());
        member.findViewById(R.id.btnCenter).performClick();
        // The center button starts a chat whose chatType extra is 2.
        assertEquals(2, shadowOf(member).getNextStartedActivity().getIntExtra("chatType", 0));
        ((com.calroria.ui.widget.EaseTitleBar) member.findViewById(R.id.easeTitleBar)).getRightLayout().performClick();
        // For a member the first item of the title bar menu, then confirmation, leaves the group.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws HyphenateException {
                // Carol has no groups left.
                return !client.getAllGroups().iterator().hasNext();
            }
        });

        TestAccounts.login(alice);
        IMGroupInfoActivity again = info(team);
        ((com.calroria.ui.widget.EaseTitleBar) again.findViewById(R.id.easeTitleBar)).getRightLayout().performClick();
        // For the owner the same first item and confirmation dissolve the group, leaving alice
        // with none.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return client.getAllGroups().isEmpty();
            }
        });
    }
}
