/*
 * Plays another account by opening a socket to the ServerConfig address, logging in with the
 * shared PASSWORD and collecting every JSON line the server sends on a daemon reader thread. Tests
 * write commands with send and consume replies with await, which removes the matched line so the
 * same reply is never matched twice, and which keeps the app running through TestSupport.waitUntil
 * while it polls. The static helpers reset the app's static state between tests, open the remote
 * tab's friend list, and keep the chat activities started during a test so that endChats can
 * destroy them.
 */
package com.renterel.ble.foloveyou.chat;

import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.widget.ListView;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.renterel.ble.foloveyou.MainActivity;
import com.renterel.ble.foloveyou.MyApplication;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.TestSupport;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Discover;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

/** The other side of a chat: an account on the stand-in server that speaks UploadFileService's JSON lines. */
final class Peer implements Closeable {
    static final String PASSWORD = "secret1";
    /**
     * Filled by startedChat and emptied by endChats; being static, it carries chats into the next
     * test unless endChats is called.
     */
    private static final List<ActivityController<P2PMessageActivity>> chats = new ArrayList<>();
    final String uid;
    private final Socket socket;
    private final PrintWriter out;
    /**
     * Filled by the reader thread and searched by await on the test thread, hence the synchronized
     * wrapper and the explicit lock held while await iterates.
     */
    private final List<JSONObject> lines = Collections.synchronizedList(new ArrayList<>());

    Peer(String uid) throws IOException {
        this.uid = uid;
        socket = new Socket(ServerConfig.HOST, ServerConfig.PORT);
        // Autoflush acts only on println and format; send uses print, so it flushes by itself.
        out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                // Reads until the server closes the stream; blank lines are skipped, and an
                // IOException or a line that is not a JSON object ends the thread without a
                // report.
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) lines.add(new JSONObject(line));
                }
            } catch (IOException | JSONException closed) {
            }
        });
        // Daemon, so a reader still blocked in readLine does not keep the JVM alive after the
        // tests.
        reader.setDaemon(true);
        reader.start();
        // The constructor returns only after the server has answered the login, so a returned Peer
        // is already signed in.
        send("login", "ps", PASSWORD);
        await("login", null);
    }

    /** Registers the account and signs it in on the socket. */
    static Peer online(String uid) throws IOException {
        TestSupport.register(uid, PASSWORD);
        return new Peer(uid);
    }

    /** One line: cmd, uid, then key/value pairs. */
    void send(String cmd, String... kv) {
        try {
            JSONObject o = new JSONObject().put("cmd", cmd).put("uid", uid);
            // kv is read in pairs; an odd count throws ArrayIndexOutOfBoundsException at the last
            // key. For example send("add_friend", "to_uid", "alice", "message", "hi") gives one
            // object holding cmd add_friend, this peer's uid, to_uid alice and message hi.
            for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
            out.print(o + "\r\n");
            out.flush();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the first line of that cmd (and that message, unless null) that came in, running the app meanwhile. */
    JSONObject await(String cmd, String message) {
        // A one-element array, so the lambda can hand the match back to the caller.
        JSONObject[] found = new JSONObject[1];
        TestSupport.waitUntil(uid + " receiving " + cmd + " " + message, () -> {
            synchronized (lines) {
                for (JSONObject o : lines) {
                    // With message null any line of that cmd matches; otherwise the line's message
                    // must equal it exactly, as with the 1 or 0 of ack_add_friend.
                    if (cmd.equals(o.optString("cmd")) && (message == null || message.equals(o.optString("message")))) {
                        // The loop returns right after the removal, so the iterator never steps
                        // past the removed element.
                        lines.remove(o);
                        found[0] = o;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Makes the two friends on the server, as an accepted request does; returns once the server has it. */
    void befriend(String other) {
        // Answers as if accepting a request from other, with message 1; the friend-list round trip
        // then shows the server has processed it.
        send("ack_add_friend", "to_uid", other, "message", "1");
        send("get_friend_list");
        await("get_friend_list", null);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** A new process starts with these: the app's statics outlive a test in the same JVM. */
    static void freshProcess() {
        // Clears the static fragment field of each home fragment class, as a new process would
        // have it.
        for (String tab : new String[]{"Tab1", "Tab2", "AI", "Discover", "Mine"}) {
            try {
                setStaticField(Class.forName("com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_" + tab), "fragment", null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        UploadFileService.users.clear();
        UploadFileService.askUsers.clear();
        MyApplication.to_uid = null;
        P2PMessageActivity.isOnline = false;
        P2PMessageActivity.isConnectToControl = false;
        P2PMessageActivity.isTongbu = "1";
        Home_Fragment_Discover.isBuyAddFriend = false;
        BluetoothService.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        setStaticField(com.renterel.ble.foloveyou.db.IMMessageManager.class, "instance", null);
    }

    /** Taps the first friend of the remote tab and opens the chat that starts, with the friend's info posted to it. */
    static P2PMessageActivity openChat(MainActivity main) {
        ListView friends = friendTab(main);
        TestSupport.waitUntil("the friend list", () -> friends.getAdapter().getCount() > 0);
        // Clicking row 0 starts P2PMessageActivity; startedChat then builds it from the started
        // intent.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        P2PMessageActivity chat = startedChat();
        // Advances the main looper by 400 ms of fake time so the posts that carry the friend's
        // info have run before the chat is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return chat;
    }

    /** Creates the chat screen the app has started; endChats() ends it, as leaving it would. */
    static P2PMessageActivity startedChat() {
        ActivityController<P2PMessageActivity> chat = Robolectric.buildActivity(P2PMessageActivity.class,
                TestSupport.awaitStarted(P2PMessageActivity.class)).setup();
        chats.add(chat);
        return chat.get();
    }

    static void endChats() {
        // Pause, stop and destroy, in that order, as leaving the screen would drive them.
        for (ActivityController<P2PMessageActivity> chat : chats) chat.pause().stop().destroy();
        chats.clear();
    }

    /** Opens the remote tab, its friend list bought by the test's own call. */
    static ListView friendTab(MainActivity main) {
        // Must be set before the click; with it false the tab shows lv_discon_google instead, as
        // FriendsTest checks.
        Home_Fragment_Discover.isBuyAddFriend = true;
        main.findViewById(R.id.ll_category).performClick();
        return main.findViewById(R.id.lv_contactlist);
    }
}
