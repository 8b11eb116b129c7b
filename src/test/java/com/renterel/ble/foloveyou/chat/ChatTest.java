/*
 * Tests the one-to-one chat as alice, with bob as a Peer client on the same backend, set up fresh
 * and ended around each test. Each test opens the chat through Peer.openChat and drives the action
 * row by index, the option icons and the dialogs. It checks the results in three places: the IM
 * message history from MsgService, the socket frames bob receives through bob.await, and the
 * command lines recorded by the device from connectDevice. State shared across screens lives in
 * static fields on P2PMessageActivity (isOnline, isTongbu, isConnectToControl), which the tests
 * poll with waitUntil. bobsFirstRow switches the IM login to bob to look at the receiving side,
 * and storedMessages reads the app's own IM table for socket chat lines.
 */
package com.renterel.ble.foloveyou.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.nertc.nertcvideocall.utils.CallParams;
import com.netease.yunxin.nertc.ui.NERTCVideoCallActivity;
import com.renterel.ble.foloveyou.MainActivity;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.TestSupport;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.db.IMDBHelper;
import com.renterel.ble.foloveyou.event.NewMSG;
import com.renterel.ble.foloveyou.wangyi.session.SessionHelper;
import com.renterel.ble.foloveyou.wangyi.session.StickerAttachment;
import com.renterel.ble.foloveyou.wangyi.vibration.VibrationAttachment;
import com.yhao.floatwindow.FloatWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.renterel.ble.foloveyou.TestSupport.app;
import static com.renterel.ble.foloveyou.TestSupport.waitUntil;
import static com.renterel.ble.foloveyou.chat.Peer.PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat with a friend: opening it, its actions, typed text and stickers, a received vibration message, remote control both ways, socket chat lines. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Peer bob;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Peer.freshProcess();
        TestSupport.startServer();
        // alice is registered before bob befriends her and before she logs in, so bob is already
        // in her friend list when MainActivity opens.
        TestSupport.register("alice", PASSWORD);
        bob = Peer.online("bob");
        bob.befriend("alice");
        main = TestSupport.login("alice", PASSWORD);
    }

    @After
    public void tearDown() {
        // Chats are ended before the server stops.
        Peer.endChats();
        TestSupport.stopServer();
    }

    /**
     * Child index of the action row; the tests use 0 for an image, 1 for a saved vibration
     * pattern, 2 and 3 for control requests and 4 for a video call.
     */
    private static View action(P2PMessageActivity chat, int index) {
        return ((ViewGroup) chat.findViewById(R.id.ll_actions)).getChildAt(index);
    }

    /**
     * Reads the P2P history as seen by whichever account the IM service is logged in as at the
     * time.
     */
    private static List<IMMessage> history(String peer) {
        return NIMClient.getService(MsgService.class).queryMessageList(peer, SessionTypeEnum.P2P);
    }

    @Test
    public void tappingAFriendOpensTheChatWithItsActionsAndTheFriendsOnlineState() throws Exception {
        P2PMessageActivity chat = Peer.openChat(main);
        assertEquals("bob", chat.getIntent().getStringExtra("account"));
        assertEquals("bob", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(P2PMessageActivity.isOnline);
        assertEquals(5, ((ViewGroup) chat.findViewById(R.id.ll_actions)).getChildCount());
        ViewGroup options = chat.findViewById(R.id.ll_options);
        assertEquals(2, options.getChildCount());
        for (int i = 0; i < 2; i++) {
            View icon = options.getChildAt(i);
            // The content height left after padding must be positive, so the padding cannot hide
            // the icon.
            assertTrue(icon.getHeight() - icon.getPaddingTop() - icon.getPaddingBottom() > 0);
        }

        // Closing bob's connection must turn isOnline false on alice's open chat.
        bob.close();
        waitUntil("bob shown offline", () -> !P2PMessageActivity.isOnline);
    }

    @Test
    public void pickedImageIsSentAndClearHistoryEmptiesTheChat() throws Exception {
        P2PMessageActivity chat = Peer.openChat(main);
        action(chat, 0).performClick();
        // The image action asks for content through startActivityForResult, and the test answers
        // the request itself.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        // A few bytes registered for the content URI, so the copied attachment file can be
        // compared byte for byte.
        shadowOf(app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg));
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        waitUntil("the image in the chat", () -> ((RecyclerView) chat.findViewById(R.id.rv_messages)).getAdapter().getItemCount() == 1);
        IMMessage sent = history("bob").get(0);
        assertEquals(MsgTypeEnum.image, sent.getMsgType());
        // The image attachment's JSON "path" names a local file holding exactly the picked bytes.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(new JSONObject(sent.getAttachment().toJson(false)).getString("path")).toPath()));

        ((ViewGroup) chat.findViewById(R.id.ll_options)).getChildAt(0).performClick();
        // Option 0 clears the history after the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted adapter update before the item count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history("bob").isEmpty());
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.rv_messages)).getAdapter().getItemCount());
    }

    @Test
    public void savedPatternIsSentAsAVibrationMessageThatTheFriendPlaysAndSaves() throws Exception {
        // The file name carries the pattern name "wave" and a duration of 3 seconds, which the
        // sent attachment must report; its lines are levels 5, 12 and 20.
        File pattern = new File(AppConfig.getVlistFilePath("alice_wave_00:00:03_my.txt"));
        Files.write(pattern.toPath(), "5\r\n12\r\n20\r\n".getBytes(StandardCharsets.UTF_8));
        // The returned list records each command sent to the device; it is read under its own lock
        // below.
        List<String> device = TestSupport.connectDevice(main);
        P2PMessageActivity chat = Peer.openChat(main);
        action(chat, 1).performClick();
        // Item 0 of the dialog is the first saved pattern.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil("the vibration message sent", () -> history("bob").size() == 1);
        VibrationAttachment sent = (VibrationAttachment) history("bob").get(0).getAttachment();
        assertEquals("wave", sent.getName());
        assertEquals(3, sent.getDuration());
        // The uploaded URL must serve the same bytes as the local pattern file.
        try (InputStream in = new URL(sent.getUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(pattern.toPath()), in.readAllBytes());
        }

        View row = bobsFirstRow();
        assertEquals("wave", ((TextView) row.findViewById(R.id.tv_namess)).getText().toString());

        int before = device.size();
        row.findViewById(R.id.iv_playFile).performClick();
        // Checks an ordered subsequence after the earlier lines, so other commands may come in
        // between: with [x, Vibrate:5;, Vibrate:12;, y, Vibrate:20;, Vibrate:0;], at moves past
        // each match in turn and the check passes.
        waitUntil("the pattern played on the device", () -> {
            synchronized (device) {
                int at = before;
                for (String level : List.of("Vibrate:5;", "Vibrate:12;", "Vibrate:20;", "Vibrate:0;")) {
                    int found = device.subList(at, device.size()).indexOf(level);
                    if (found < 0) return false;
                    at += found + 1;
                }
                return true;
            }
        });

        TextView save = row.findViewById(R.id.tv_whetherToSave);
        save.performClick();
        // Saving writes bob's copy under the same name and time with "_his"; readAllLines drops
        // the CRLF endings.
        File saved = new File(AppConfig.getVlistFilePath("alice_wave_00:00:03_his.txt"));
        waitUntil("the pattern saved", saved::exists);
        assertEquals(List.of("5", "12", "20"), Files.readAllLines(saved.toPath()));
        assertEquals(main.getString(R.string.saved), save.getText().toString());
    }

    /** bob's side of the IM service, opening the chat with alice as his app would: its first row. */
    private View bobsFirstRow() {
        // Logs the IM service in as bob and opens his chat with alice; from then on
        // history("alice") reads bob's side.
        NIMClient.getService(AuthService.class).login(new LoginInfo("bob", "token"));
        SessionHelper.startP2PSession(main, "alice");
        RecyclerView list = Peer.startedChat().findViewById(R.id.rv_messages);
        // A fixed measure and layout make the RecyclerView create view holders; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void typedTextIsSentThroughTheSessionsCheckAndShowsOnBothSides() {
        P2PMessageActivity chat = Peer.openChat(main);
        EditText input = chat.findViewById(R.id.et_message);
        // Sending with an empty input must send nothing.
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(history("bob").isEmpty());

        input.setText("hello bob");
        chat.findViewById(R.id.btn_send).performClick();
        // A sent message clears the input field.
        assertEquals("", input.getText().toString());
        assertEquals(MsgTypeEnum.text, history("bob").get(0).getMsgType());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(R.id.rv_messages);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // A text row shows the sender and the text as "sender: text" on both sides.
        assertEquals("alice: hello bob", ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        assertEquals("alice: hello bob", ((TextView) bobsFirstRow()).getText().toString());
    }

    @Test
    public void pickedStickerReachesTheFriendAsAStickerAttachment() {
        P2PMessageActivity chat = Peer.openChat(main);
        chat.findViewById(R.id.iv_sticker).performClick();
        // Item 2 of the sticker dialog is the triangle.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TextView row = (TextView) bobsFirstRow();
        // bobsFirstRow has switched the IM login to bob, so alice's message is found under
        // "alice".
        assertEquals("triangle", ((StickerAttachment) history("alice").get(0).getAttachment()).getItem());
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        assertEquals(R.drawable.sticker_triangle, shadowOf(row.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void controlActionsAskTheFriendOnlyWhileOnline() throws Exception {
        P2PMessageActivity chat = Peer.openChat(main);
        // Action 2 sets isTongbu to "1" and action 3 to "2"; both send bob an ask_control frame
        // from alice.
        action(chat, 2).performClick();
        assertEquals(chat.getString(R.string.waitForAnswer), ShadowToast.getTextOfLatestToast());
        assertEquals("1", P2PMessageActivity.isTongbu);
        assertEquals("alice", bob.await("ask_control", null).getString("from_uid"));

        action(chat, 3).performClick();
        assertEquals("2", P2PMessageActivity.isTongbu);
        assertEquals("alice", bob.await("ask_control", null).getString("from_uid"));

        bob.close();
        waitUntil("bob shown offline", () -> !P2PMessageActivity.isOnline);
        // Once bob is offline the same action only toasts.
        action(chat, 2).performClick();
        assertEquals(chat.getString(R.string.pleaseControlEachOtherSToysFirst), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoCallOpensTheCallScreenForTheFriend() {
        P2PMessageActivity chat = Peer.openChat(main);
        action(chat, 4).performClick();
        Intent call = TestSupport.awaitStarted(NERTCVideoCallActivity.class);
        assertEquals("bob", call.getStringExtra(CallParams.INVENT_CALLED_ACCOUNT_ID));
    }

    /**
     * Counts NewMSG events posted to the default EventBus; the AtomicInteger lets waitUntil read a
     * count that may be bumped on another thread.
     */
    public static class NewMessages {
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onNewMessage(NewMSG event) {
            count.incrementAndGet();
        }
    }

    @Test
    public void socketChatLinesFromFriendsAreStored() throws Exception {
        NewMessages listener = new NewMessages();
        EventBus.getDefault().register(listener);
        try (Peer carol = Peer.online("carol")) {
            // carol is not alice's friend, so her chat line must not be stored.
            carol.send("chat", "to_uid", "alice", "message", "not a friend", "message_type", "text");
            carol.send("get_friend_list");
            // carol's reply comes only after her earlier chat line was handled, so the four events
            // counted below can only come from bob.
            carol.await("get_friend_list", null);
            bob.send("chat", "to_uid", "alice", "message", "hello", "message_type", "text");
            bob.send("chat", "to_uid", "alice", "message", ServerConfig.BASE + "/upload/1.jpg", "message_type", "pic");
            bob.send("chat", "to_uid", "alice", "message", ServerConfig.BASE + "/upload/2.amr", "message_type", "sound");
            bob.send("chat", "to_uid", "alice", "message", ServerConfig.BASE + "/upload/bob_wave_file_12:00:05.txt", "message_type", "vibrate");
            waitUntil("four messages", () -> listener.count.get() == 4);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // Rows are type, content, file path and unread flag: text keeps its words as JSON content,
        // pic and sound keep the URL as file path, and vibrate splits the file name
        // bob_wave_file_12:00:05.txt into fileName "file", who "wave" and time "12:00:05".
        assertEquals(List.of("0 {\"type\":0,\"data\":\"hello\"} null 1",
                "1 null " + ServerConfig.BASE + "/upload/1.jpg 1",
                "2 null " + ServerConfig.BASE + "/upload/2.amr 1",
                "3 {\"fileName\":\"file\",\"who\":\"wave\",\"time\":\"12:00:05\"} " + ServerConfig.BASE + "/upload/bob_wave_file_12:00:05.txt 1"), storedMessages());
    }

    /** Type, content, file path and unread flag of each message in the app's IM table, in order. */
    private static List<String> storedMessages() {
        List<String> rows = new ArrayList<>();
        // MESSAGE_ID order is the order the rows were stored.
        try (Cursor c = new IMDBHelper(app()).getReadableDatabase().rawQuery(
                "SELECT MESSAGE_TYPE, CONTENT, FILE_PATH, UN_READ FROM IM_MESSAGE_TABLE ORDER BY MESSAGE_ID", null)) {
            while (c.moveToNext()) rows.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3));
        }
        return rows;
    }

    @Test
    public void vibrationMessageWithAShortFileNameIsStoredAndLaterLinesStillArrive() throws Exception {
        NewMessages listener = new NewMessages();
        EventBus.getDefault().register(listener);
        try {
            // bob_wave.txt lacks the file and time parts of the name, so its content is stored as
            // {}; the text line after it must still arrive and be stored.
            bob.send("chat", "to_uid", "alice", "message", ServerConfig.BASE + "/upload/bob_wave.txt", "message_type", "vibrate");
            bob.send("chat", "to_uid", "alice", "message", "after", "message_type", "text");
            waitUntil("both messages", () -> listener.count.get() == 2);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals(List.of("3 {} " + ServerConfig.BASE + "/upload/bob_wave.txt 1",
                "0 {\"type\":0,\"data\":\"after\"} null 1"), storedMessages());
    }

    /**
     * Control requests come over the socket, so the test waits until a dialog is actually showing
     * before clicking positive or negative.
     */
    private void confirm(boolean ok) {
        waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    private static void touch(View pad, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // One-pointer event at x 10 with the given y, with down time equal to event time and no
        // meta state.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void acceptedControlRequestOpensThePadThatSendsLevelsUntilStopped() throws Exception {
        P2PMessageActivity chat = Peer.openChat(main);
        View stop = ((ViewGroup) chat.findViewById(R.id.ll_options)).getChildAt(1);
        // With no link, stop only toasts noControlEachOther.
        stop.performClick();
        assertEquals(chat.getString(R.string.noControlEachOther), ShadowToast.getTextOfLatestToast());

        View realTime = action(chat, 2);
        realTime.performClick();
        bob.await("ask_control", null);
        // bob's message "0" refuses the request and "1" accepts it.
        bob.send("ack_ask_control", "to_uid", "alice", "message", "0");
        waitUntil("the refusal", () -> chat.getString(R.string.controlRefused).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(P2PMessageActivity.isConnectToControl);

        realTime.performClick();
        bob.await("ask_control", null);
        bob.send("ack_ask_control", "to_uid", "alice", "message", "1");
        waitUntil("the link", () -> P2PMessageActivity.isConnectToControl);
        // An accepted request shows a float window holding the pad.
        assertTrue(FloatWindow.get().isShowing());

        View pad = null;
        // The pad's window is found among the views the shadow window manager has added.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.rl_lineDrawingRange) != null) pad = v.findViewById(R.id.rl_lineDrawingRange);
        }
        View area = pad;
        waitUntil("the pad laid out", () -> area.getBottom() > 0);
        float y = area.getBottom() * 0.52f; // between 10 and 11 twentieths from the top: level 10
        touch(area, MotionEvent.ACTION_DOWN, y);
        // Pressing sends the level for the touch height and releasing sends 0; the second press
        // checks the pad still sends after a release.
        bob.await("control", "10");
        touch(area, MotionEvent.ACTION_UP, y);
        bob.await("control", "0");
        touch(area, MotionEvent.ACTION_DOWN, y);
        bob.await("control", "10");
        touch(area, MotionEvent.ACTION_UP, y);

        stop.performClick();
        // Stopping asks for confirmation, then sends stop_control, drops the link and hides the
        // float window.
        confirm(true);
        assertEquals("alice", bob.await("stop_control", null).getString("from_uid"));
        assertFalse(P2PMessageActivity.isConnectToControl);
        assertFalse(FloatWindow.get().isShowing());
    }

    @Test
    public void friendsControlRequestIsAnsweredAndItsLevelsReachTheDeviceUntilItStops() {
        List<String> device = TestSupport.connectDevice(main);
        Peer.openChat(main);
        bob.send("ask_control", "to_uid", "alice");
        // Refusing bob's request answers ack_ask_control "0" and leaves no link.
        confirm(false);
        bob.await("ack_ask_control", "0");
        assertFalse(P2PMessageActivity.isConnectToControl);

        bob.send("ask_control", "to_uid", "alice");
        confirm(true);
        bob.await("ack_ask_control", "1");
        assertTrue(P2PMessageActivity.isConnectToControl);

        // A control level from bob reaches the device as a Vibrate command.
        bob.send("control", "to_uid", "alice", "message", "12");
        waitUntil("level 12 on the device", () -> device.contains("Vibrate:12;"));
        bob.send("stop_control", "to_uid", "alice");
        waitUntil("the link ended", () -> !P2PMessageActivity.isConnectToControl);
        // After stop_control a Vibrate:0; must follow the 12 on the device, and bob also receives
        // that command in a control frame.
        waitUntil("the device stopped", () -> device.lastIndexOf("Vibrate:0;") > device.indexOf("Vibrate:12;"));
        bob.await("control", "Vibrate:0;");
    }

    /** bob plays the first of two vibration messages: its time counts from the tap, and rows made or bound meanwhile leave it playing. */
    @Test
    @SuppressWarnings("unchecked")
    public void playingVibrationMessageCountsFromTheTapAndGoesOnWhileOtherRowsAreBound() throws Exception {
        // Fifty lines of 5 then one of 12, with 9 seconds in the name, so a 12 on the device shows
        // the playback kept going to the end.
        Files.write(new File(AppConfig.getVlistFilePath("alice_wave_00:00:09_my.txt")).toPath(),
                ("5\r\n".repeat(50) + "12\r\n").getBytes(StandardCharsets.UTF_8));
        List<String> device = TestSupport.connectDevice(main);
        P2PMessageActivity chat = Peer.openChat(main);
        // Sends the pattern twice so bob's chat has two vibration rows.
        for (int sent = 1; sent <= 2; sent++) {
            action(chat, 1).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            int count = sent;
            waitUntil("message " + sent + " sent", () -> history("bob").size() == count);
        }
        RecyclerView list = (RecyclerView) bobsFirstRow().getParent();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Moves the clock 5 seconds past sending, so a chronometer base taken from the message
        // time would be earlier than the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long tap = SystemClock.elapsedRealtime();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_playFile).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        Chronometer time = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_currentPlayingTime);
        // The play time counts from the tap.
        assertTrue(time.getBase() >= tap);
        waitUntil("the pattern playing", () -> device.contains("Vibrate:5;"));

        // Creating a new row and rebinding rows 1 and 0 during playback must leave row 0 playing.
        adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(list.findViewHolderForAdapterPosition(1), 1);
        adapter.bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        ImageView play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_playFile);
        // A pause icon on row 0 means it is still playing.
        assertEquals(R.drawable.ico_playmusic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Clearing the list means the 12 must be played after the rebinding.
        device.clear();
        waitUntil("the pattern played on", () -> device.contains("Vibrate:12;"));
    }
}
