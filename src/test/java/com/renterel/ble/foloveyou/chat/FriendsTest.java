/*
 * Drives the friend features of MainActivity and AddNewFriendActivity against a local server
 * started for each test, with Peer objects acting as the other accounts over their own sockets.
 * setUp resets the app's statics before starting the server and registering alice, so every test
 * logs in to a screen with no friends or requests left from an earlier test in the same JVM. Each
 * test acts through the UI and then checks both the screen and what the peers receive, or what the
 * server reports through get_friend_list, using waitUntil wherever the app's reply arrives
 * asynchronously.
 */
package com.renterel.ble.foloveyou.chat;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renterel.ble.foloveyou.MainActivity;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.TestSupport;
import com.renterel.ble.foloveyou.ui.activity.AddNewFriendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.renterel.ble.foloveyou.TestSupport.waitUntil;
import static com.renterel.ble.foloveyou.chat.Peer.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding friends, answering requests and the friend list of the remote tab, with peers on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Before
    public void setUp() throws Exception {
        // Must run before any login: the fragments and UploadFileService's user lists are static
        // and would otherwise still hold the previous test's friends and requests.
        Peer.freshProcess();
        TestSupport.startServer();
        TestSupport.register("alice", PASSWORD);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Reads the text of the TextView with that id inside a row built by an adapter's getView; a
     * view of another type fails the cast with ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addFriendSendsTheRequestAndRefusesEmptyFields() throws Exception {
        Peer bob = Peer.online("bob");
        MainActivity main = TestSupport.login("alice", PASSWORD);
        // The right title icon starts AddNewFriendActivity; awaitStarted returns the intent the
        // app started it with, and the activity is built from that intent.
        main.findViewById(R.id.public_title_right_img).performClick();
        AddNewFriendActivity add = Robolectric.buildActivity(AddNewFriendActivity.class,
                TestSupport.awaitStarted(AddNewFriendActivity.class)).setup().get();

        // The account is checked first: with both fields empty the account toast appears, and the
        // content toast appears only once an account has been typed.
        add.findViewById(R.id.tv_sends).performClick();
        assertEquals(add.getString(R.string.accountCannotBeEmpty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_friendsAccount)).setText("bob");
        add.findViewById(R.id.tv_sends).performClick();
        assertEquals(add.getString(R.string.theContentCanNotBeBlank), ShadowToast.getTextOfLatestToast());
        // A refused send leaves the screen open; only the complete send finishes it.
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.et_requestContent)).setText("hi from alice");
        add.findViewById(R.id.tv_sends).performClick();
        assertTrue(add.isFinishing());
        // bob's socket must get an add_friend line carrying the typed message, with from_uid
        // naming alice as the sender.
        assertEquals("alice", bob.await("add_friend", "hi from alice").getString("from_uid"));
    }

    @Test
    public void requestsKeptOfflineAndSentOnlineAreAgreedOrRefused() throws Exception {
        Peer bob = Peer.online("bob");
        // bob asks before alice has logged in, so the request must be held by the server and
        // delivered at her login.
        bob.send("add_friend", "to_uid", "alice", "message", "bob here");
        // As in Peer.befriend, waiting for the get_friend_list reply on the same socket is how the
        // test knows the server has taken the request before alice logs in.
        bob.send("get_friend_list");
        bob.await("get_friend_list", null);
        MainActivity main = TestSupport.login("alice", PASSWORD);
        ListView friends = Peer.friendTab(main);
        ListView asks = main.findViewById(R.id.lv_ask_contactlist);
        // lv_view is the request area; it is visible while a request is pending and gone once none
        // remain, as the later checks show.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_view).getVisibility());
        View row = asks.getAdapter().getView(0, null, asks);
        assertEquals("bob", text(row, R.id.ask_contact_name));
        assertEquals("bob here", text(row, R.id.ask_contact_msg));

        // Agreeing answers bob with ack_add_friend and message 1; alice's friend list is refreshed
        // asynchronously, hence the wait before reading its row.
        row.findViewById(R.id.btn_ask_new_friend_agree).performClick();
        assertEquals("alice", bob.await("ack_add_friend", "1").getString("from_uid"));
        waitUntil("bob in the friend list", () -> friends.getAdapter().getCount() == 1);
        assertEquals("bob", text(friends.getAdapter().getView(0, null, friends), R.id.contact_name));
        assertEquals(View.GONE, main.findViewById(R.id.lv_view).getVisibility());

        // carol asks while alice is online, so the request must reach the open screen without a
        // new login.
        Peer carol = Peer.online("carol");
        carol.send("add_friend", "to_uid", "alice", "message", "carol here");
        waitUntil("carol's request shown", () -> main.findViewById(R.id.lv_view).getVisibility() == View.VISIBLE);
        // Refusing answers with message 0; carol's own friend list from the server must then be
        // empty, so a refusal creates no friendship.
        asks.getAdapter().getView(0, null, asks).findViewById(R.id.btn_ask_new_friend_refuse).performClick();
        carol.await("ack_add_friend", "0");
        assertEquals(View.GONE, main.findViewById(R.id.lv_view).getVisibility());
        carol.send("get_friend_list");
        assertEquals(0, carol.await("get_friend_list", null).getInt("num"));
    }

    @Test
    public void friendListIsBoughtShowsOnlineStatesAndLongPressDeletes() throws Exception {
        Peer bob = Peer.online("bob");
        bob.befriend("alice");
        // dave befriends alice and then closes his socket through try-with-resources, leaving one
        // friend offline while bob stays connected.
        try (Peer dave = Peer.online("dave")) {
            dave.befriend("alice");
        }
        MainActivity main = TestSupport.login("alice", PASSWORD);
        // isBuyAddFriend is still false from freshProcess, so the remote tab shows
        // lv_discon_google instead of the friend list.
        main.findViewById(R.id.ll_category).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_discon_google).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lv_contactlist).getVisibility());

        ListView friends = Peer.friendTab(main);
        assertEquals(View.VISIBLE, friends.getVisibility());
        // The wait needs both friends listed and the second row, dave's, showing the str_lx text;
        // bob, still connected, is expected in row 0 with str_zx.
        waitUntil("dave offline", () -> friends.getAdapter().getCount() == 2
                && text(friends.getAdapter().getView(1, null, friends), R.id.contact_online).equals(main.getString(R.string.str_lx)));
        View bobRow = friends.getAdapter().getView(0, null, friends);
        assertEquals("bob", text(bobRow, R.id.contact_name));
        assertEquals(main.getString(R.string.str_zx), text(bobRow, R.id.contact_online));

        // The long press opens a confirm dialog; its positive button deletes the friend on the
        // server, which bob then sees as an empty friend list of his own.
        friends.getOnItemLongClickListener().onItemLongClick(friends, bobRow, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("bob gone from the list", () -> friends.getAdapter().getCount() == 1);
        View daveRow = friends.getAdapter().getView(0, null, friends);
        assertEquals("dave", text(daveRow, R.id.contact_name));
        bob.send("get_friend_list");
        assertEquals(0, bob.await("get_friend_list", null).getInt("num"));

        friends.getOnItemLongClickListener().onItemLongClick(friends, daveRow, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the emptied list", () -> friends.getAdapter().getCount() == 0);
        // Deleting goes through del_friend.php, and the request the server recorded must not carry
        // the password in its address.
        TestSupport.assertSentWithoutPasswordInAddress("/mobile_app/del_friend.php");
    }
}
