/*
 * Drives the app's pattern screens end to end under Robolectric, reaching each one from the main
 * screen's Tab1 and checking what reaches the device, the files on disk and the test backend. Each
 * test starts a fresh server, registers and logs in user pat1, and most then connect a device
 * whose writes collect in a list. The private helpers open screens from a clicked row, send
 * touches, poll lists and rows until they appear, write pattern files and call the backend
 * directly. Cloud tests first have a second user, shr1, share patterns, so the cloud list has rows
 * to show, play and download.
 */
package com.renterel.ble.foloveyou.patterns;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renterel.ble.foloveyou.MainActivity;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.TestSupport;
import com.renterel.ble.foloveyou.bean.NewsBean;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.ui.activity.CloudControlActivity;
import com.renterel.ble.foloveyou.ui.activity.CreateControlActivity;
import com.renterel.ble.foloveyou.ui.activity.MyControlListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.renterel.ble.foloveyou.TestSupport.app;
import static com.renterel.ble.foloveyou.TestSupport.awaitStarted;
import static com.renterel.ble.foloveyou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Touch pad, recording, my patterns, sharing and cloud patterns, each job run from the main screen's Tab1. */
@RunWith(RobolectricTestRunner.class)
public class PatternsTest {
    /**
     * One client shared by every test for calls made straight to the backend, outside the app's
     * own networking.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The connection state is a static field, so it outlives a single test; it is reset before
        // each one so a device connected earlier cannot leak in.
        BluetoothService.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        TestSupport.startServer();
        TestSupport.register("pat1", "secret1");
        main = TestSupport.login("pat1", "secret1");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Robolectric records a started activity instead of running it, so the test clicks the row,
     * waits for the intent that screen was started with and builds and sets up the screen from
     * that intent itself.
     */
    private <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, awaitStarted(screen)).setup().get();
    }

    private void touch(View view, int action, float y) {
        // A synthetic event at x = 10 with zero down and event times; only the action and height
        // matter to the pad. Recycling returns it to the platform's event pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Polls until the exact command string has been written; the list may be filled from another
     * thread.
     */
    private static void await(List<String> commands, String command) {
        waitUntil(command + " sent", () -> commands.contains(command));
    }

    /** The vibration commands among the device's writes (it is also polled for its battery). */
    private static List<String> vibrations(List<String> writes) {
        // Streaming a list that another thread appends to must hold the list's own lock, as
        // iteration over a Collections.synchronizedList requires.
        synchronized (writes) {
            return writes.stream().filter(w -> w.startsWith("Vibrate")).collect(java.util.stream.Collectors.toList());
        }
    }

    /** Presses OK on the latest dialog and lets its click run. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's click handler may post work to the main thread, which only runs once the
        // paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(RecyclerView list) {
        // Counts the adapter's data, not laid-out views, so rows that are off screen are counted
        // too.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static View row(RecyclerView list, int position, int child) {
        // A view holder is null until its row has been laid out, so this waits for it. A child of
        // 0 means the whole row is returned.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return child == 0 ? row : row.findViewById(child);
    }

    private static File pattern(String name, String lines) throws IOException {
        // The file name is built the way the app names its own patterns, for example
        // pat1_wave_00:00:01_my.txt, which the list then shows as wave.
        File file = new File(AppConfig.getVlistFilePath(name));
        Files.writeString(file.toPath(), lines);
        return file;
    }

    private static String get(String url) throws IOException {
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    /** Another user shares a pattern through the backend, as My patterns' share does. */
    private static void share(String uid, String desc, String time, String lines) throws Exception {
        // The pattern text is uploaded as the multipart part upfile; the backend answers with JSON
        // whose url field is then passed to share.php. Query values are not encoded, so a
        // description goes into the URL exactly as given.
        RequestBody file = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("upfile", "p.txt", RequestBody.create(lines, MediaType.get("text/plain"))).build();
        String url;
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(ServerConfig.BASE + "/chat_u.php").post(file).build()).execute()) {
            url = new JSONObject(r.body().string()).getString("url");
        }
        get(ServerConfig.BASE + "/mobile_app/share.php?uid=" + uid + "&password=secret1&url=" + url + "&share_desc=" + desc
                + "&shark_time=" + time);
    }

    /** Opens cloud patterns from Tab1 once another user, shr1, has shared one pattern. */
    private CloudControlActivity cloudWith(String desc, String lines) throws Exception {
        // Registered with the same password that share always sends.
        TestSupport.register("shr1", "secret1");
        share("shr1", desc, "00:00:02", lines);
        return open(main, R.id.rl_cloud_control, CloudControlActivity.class);
    }

    // ---------------------------------------------------------------- touch pad and recording

    @Test
    public void touchPadSendsTheLevelOfTheTouchedHeight() {
        // The returned list is where the connected device's writes are collected.
        List<String> device = TestSupport.connectDevice(main);
        CreateControlActivity pad = open(main, R.id.ll_touch_control, CreateControlActivity.class);
        // Opened from Tab1 the pad is play-only, so its save button is hidden.
        assertEquals(View.GONE, pad.findViewById(R.id.tv_save).getVisibility());
        View draw = pad.findViewById(R.id.draw_view);
        // The view's bottom coordinate is taken as its height; touching 24% down is expected to
        // send level 16 and 74% down level 6.
        float h = draw.getBottom();
        touch(draw, MotionEvent.ACTION_DOWN, h * 0.24f);
        await(device, "Vibrate:16;");
        touch(draw, MotionEvent.ACTION_MOVE, h * 0.74f);
        await(device, "Vibrate:6;");
        touch(draw, MotionEvent.ACTION_UP, 0);
        // Cleared first so that an earlier zero level cannot satisfy the wait for the release's
        // stop command.
        device.clear();
        await(device, "Vibrate:0;");
    }

    /** Continuous mode leaves the level running after release; loop mode replays what was pressed. */
    @Test
    public void touchPadContinuousAndLoopModes() {
        List<String> device = TestSupport.connectDevice(main);
        CreateControlActivity pad = open(main, R.id.ll_touch_control, CreateControlActivity.class);
        View draw = pad.findViewById(R.id.draw_view);
        float h = draw.getBottom();
        // Pressing the float button switches the pad to continuous mode before the next touch.
        touch(pad.findViewById(R.id.btn_float), MotionEvent.ACTION_DOWN, 0);
        touch(draw, MotionEvent.ACTION_DOWN, h * 0.24f);
        await(device, "Vibrate:16;");
        touch(draw, MotionEvent.ACTION_UP, 0);
        device.clear();
        // Waits 800 ms after release; in continuous mode no stop command may arrive in that time.
        long end = System.currentTimeMillis() + 800;
        waitUntil("a while", () -> System.currentTimeMillis() > end);
        assertFalse(device.contains("Vibrate:0;"));

        // Switches to loop mode, in which what was pressed is replayed after release.
        touch(pad.findViewById(R.id.btn_loop), MotionEvent.ACTION_DOWN, 0);
        touch(draw, MotionEvent.ACTION_DOWN, h * 0.74f);
        await(device, "Vibrate:6;");
        touch(draw, MotionEvent.ACTION_UP, 0);
        device.clear();
        // After clearing, at least four vibration writes must arrive and every one must repeat the
        // pressed level 6, so nothing else slips into the loop.
        waitUntil("the loop replayed", () -> vibrations(device).size() >= 4);
        assertTrue(device.toString(), vibrations(device).stream().allMatch("Vibrate:6;"::equals));
    }

    @Test
    public void recordAndSaveWritesOneLevelALine() throws Exception {
        // Without a device, the pad's send broadcasts are captured instead: each carries its
        // command in the STR extra.
        List<String> sent = Collections.synchronizedList(new ArrayList<>()); // no device: what the pad broadcasts
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("STR"));
            }
        }, new IntentFilter("com.xtkj.ble.dolp.ACTION_SEND"), Context.RECEIVER_EXPORTED);
        // Opened through My patterns' add button, the pad is in recording mode and shows save.
        MyControlListActivity list = open(main, R.id.rl_mycontrol, MyControlListActivity.class);
        CreateControlActivity pad = open(list, R.id.iv_add, CreateControlActivity.class);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.tv_save).getVisibility());
        View draw = pad.findViewById(R.id.draw_view);
        touch(draw, MotionEvent.ACTION_DOWN, draw.getBottom() * 0.24f);
        await(sent, "Vibrate:16;");
        touch(draw, MotionEvent.ACTION_UP, 0);
        pad.findViewById(R.id.tv_save).performClick();
        // Confirming with the name left empty must refuse: a toast, the pad still open and nothing
        // written to the pattern folder.
        confirm();
        assertEquals(pad.getString(R.string.nameIsRequired), ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());
        assertEquals(0, new File(AppConfig.getVlistFolderPath()).list().length);

        pad.findViewById(R.id.tv_save).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("wave");
        confirm();
        // With a name the pad closes and writes exactly one file named user_name_hh:mm:ss_my.txt.
        assertTrue(pad.isFinishing());
        File[] saved = new File(AppConfig.getVlistFolderPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("pat1_wave_\\d\\d:\\d\\d:\\d\\d_my\\.txt"));
        List<String> levels = Files.readAllLines(saved[0].toPath());
        // One level per line: the pressed 16 first, then only 16 or the 0 from release.
        assertEquals("16", levels.get(0));
        assertTrue(levels.toString(), levels.stream().allMatch(l -> l.equals("16") || l.equals("0")));
    }

    // ---------------------------------------------------------------- my patterns and sharing

    @Test
    public void myPatternsPlaysAFileAndPresetsStopIt() throws Exception {
        // Lines end in CRLF, as the app's own saved and shared patterns do.
        pattern("pat1_wave_00:00:01_my.txt", "5\r\n9\r\n");
        List<String> device = TestSupport.connectDevice(main);
        MyControlListActivity list = open(main, R.id.rl_mycontrol, MyControlListActivity.class);
        RecyclerView files = list.findViewById(R.id.recyclerview);
        assertEquals("wave", ((TextView) row(files, 0, R.id.tv_file_name)).getText().toString());
        row(files, 0, R.id.iv_file_paly).performClick();
        // indexOf returns -1 for a missing command, so with no 5 any 9 would pass; the contains
        // check rules that case out.
        waitUntil("the file played", () -> vibrations(device).indexOf("Vibrate:9;") > vibrations(device).indexOf("Vibrate:5;")
                && device.contains("Vibrate:5;"));
        // The moving preview line is shown while a file plays.
        assertEquals(View.VISIBLE, list.findViewById(R.id.cv_list_DynamicLine).getVisibility());

        // Choosing a preset mode is expected to send its preset and hide the file's preview line:
        // the second mode sends Preset:3.
        row(list.findViewById(R.id.rv_modeSelection), 1, 0).performClick();
        await(device, "Preset:3;");
        assertEquals(View.GONE, list.findViewById(R.id.cv_list_DynamicLine).getVisibility());
        device.clear();
        row(list.findViewById(R.id.rv_modeSelection), 0, 0).performClick();
        await(device, "Preset:1;");
        // Tapping the chosen preset again turns it off with a stop command.
        row(list.findViewById(R.id.rv_modeSelection), 0, 0).performClick();
        await(device, "Vibrate:0;");
    }

    @Test
    public void myPatternsLongPressDeletes() throws Exception {
        File file = pattern("pat1_wave_00:00:01_my.txt", "5\r\n");
        MyControlListActivity list = open(main, R.id.rl_mycontrol, MyControlListActivity.class);
        RecyclerView files = list.findViewById(R.id.recyclerview);
        // A long press asks for confirmation; once confirmed the file is deleted and the row
        // leaves the list.
        row(files, 0, 0).performLongClick();
        confirm();
        assertFalse(file.exists());
        assertEquals(0, rows(files));
    }

    @Test
    public void shareUploadsThePatternAndKeepsItMarked() throws Exception {
        pattern("pat1_wave_00:00:01_my.txt", "3\r\n7\r\n");
        main.findViewById(R.id.rl_mycontrol).performClick();
        // The controller is kept so the screen can later be destroyed and opened anew.
        ActivityController<MyControlListActivity> controller = Robolectric.buildActivity(MyControlListActivity.class, awaitStarted(MyControlListActivity.class)).setup();
        RecyclerView files = controller.get().findViewById(R.id.recyclerview);
        View share = row(files, 0, R.id.iv_vibrate_share);
        assertTrue(share.isEnabled());
        share.performClick();
        // The share icon turns disabled once the upload and share have finished.
        waitUntil("shared", () -> !row(files, 0, R.id.iv_vibrate_share).isEnabled());
        // Reads the backend's newest shares for pat1 directly: uid, description and time come from
        // the file name, and the stored url serves the file's exact text.
        JSONObject s = new JSONObject(get(ServerConfig.BASE + "/mobile_app/get_share_list.php?uid=pat1&sort=new&b=0&len=12"))
                .getJSONArray("share").getJSONObject(0);
        assertEquals("pat1", s.getString("uid"));
        assertEquals("wave", s.getString("share_desc"));
        assertEquals("00:00:01", s.getString("shark_time"));
        assertEquals("3\r\n7\r\n", get(s.getString("url")));

        // A new screen instance must still show the pattern as shared, so the mark cannot live
        // only in this instance.
        controller.pause().stop().destroy();
        MyControlListActivity again = open(main, R.id.rl_mycontrol, MyControlListActivity.class);
        assertFalse(row(again.findViewById(R.id.recyclerview), 0, R.id.iv_vibrate_share).isEnabled());
    }

    // ---------------------------------------------------------------- cloud patterns

    @Test
    public void cloudPatternsPageRefreshAndSortByHot() throws Exception {
        // shr2 shares first and pat1 likes shr2, so its pattern is the oldest yet the only one
        // liked.
        TestSupport.register("shr2", "secret1");
        share("shr2", "liked", "00:00:02", "1\r\n");
        get(ServerConfig.BASE + "/mobile_app/tantan/like.php?uid=pat1&password=secret1&target_uid=shr2&like=1");
        TestSupport.register("shr1", "secret1");
        // Twelve more shares by shr1 fill the first page of twelve rows.
        for (int i = 0; i < 12; i++) {
            share("shr1", "p" + i, "00:00:01", "2\r\n");
        }
        CloudControlActivity cloud = open(main, R.id.rl_cloud_control, CloudControlActivity.class);
        RecyclerView news = cloud.findViewById(R.id.rv_hottest);
        waitUntil("the first page", () -> rows(news) == 12);
        assertEquals("p11", ((TextView) row(news, 0, R.id.tv_news_name)).getText().toString());
        // Scrolling to the last row asks for the next page; the scroll is repeated on every poll
        // until the thirteenth row, the oldest pattern liked, arrives.
        waitUntil("the next page", () -> {
            news.scrollToPosition(news.getAdapter().getItemCount() - 1);
            return rows(news) == 13;
        });
        assertEquals("liked", ((TextView) row(news, 12, R.id.tv_news_name)).getText().toString());

        share("shr1", "p12", "00:00:01", "2\r\n");
        news.scrollToPosition(0);
        // Pulling the newest list to refresh must bring the newly shared p12 to the top.
        pull(cloud.findViewById(R.id.refreshLayout_hottest));
        waitUntil("refreshed", () -> "p12".equals(((TextView) row(news, 0, R.id.tv_news_name)).getText().toString()));

        // Switches to the hot list, where the one like puts liked first.
        cloud.findViewById(R.id.tv_hot).performClick();
        RecyclerView hot = cloud.findViewById(R.id.rv_hottest2);
        waitUntil("the hot page", () -> rows(hot) == 12);
        assertEquals("liked", ((TextView) row(hot, 0, R.id.tv_news_name)).getText().toString());
    }

    /** Robolectric draws no frames, so the spinner animation whose end calls the listener after a pull never ends: call it. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // mListener is a private field of SwipeRefreshLayout; reading it by name ties this helper
        // to the library's inner field name and fails with NoSuchFieldException if that changes.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void cloudPatternPreviewsAndPlaysToTheDevice() throws Exception {
        List<String> device = TestSupport.connectDevice(main);
        CloudControlActivity cloud = cloudWith("wave", "4\r\n8\r\n");
        RecyclerView news = cloud.findViewById(R.id.rv_hottest);
        // The folder where cloud rows download their previews.
        File previews = new File(AppConfig.getShareVibTempFolderPath());
        waitUntil("the preview drawn", () -> line(news, 0).equals(List.of(4f, 8f)));
        // A row may be bound again while its first download is still being written: wait for the file.
        waitUntil("the preview saved", () -> {
            try {
                return "4\r\n8\r\n".equals(Files.readString(previews.listFiles()[0].toPath()));
            } catch (IOException e) {
                return false;
            }
        });
        // Cleared so only the writes from this tap are checked.
        device.clear();
        row(news, 0, R.id.iv_news_play).performClick();
        waitUntil("played to the end", () -> {
            List<String> v = vibrations(device);
            // A 0 may also come before playback, so the last stop must follow the 8, the 8 must
            // follow the 4, and the 4 must be present at all.
            return v.lastIndexOf("Vibrate:0;") > v.indexOf("Vibrate:8;") && v.indexOf("Vibrate:8;") > v.indexOf("Vibrate:4;")
                    && v.contains("Vibrate:4;");
        });
    }

    @Test
    public void cloudPatternDownloadsIntoMyPatterns() throws Exception {
        CloudControlActivity cloud = cloudWith("wave", "4\r\n8\r\n");
        RecyclerView news = cloud.findViewById(R.id.rv_hottest);
        row(news, 0, R.id.iv_news_download).performClick();
        // A download is saved under the sharer's uid, description and time with a his suffix, in
        // the same folder as the user's own patterns.
        File his = new File(AppConfig.getVlistFilePath("shr1_wave_00:00:02_his.txt"));
        waitUntil("downloaded", his::exists);
        assertEquals("4\r\n8\r\n", Files.readString(his.toPath()));
        // Once downloaded, the row's download icon stops being clickable.
        waitUntil("marked", () -> !row(news, 0, R.id.iv_news_download).isClickable());

        MyControlListActivity list = open(main, R.id.rl_mycontrol, MyControlListActivity.class);
        RecyclerView files = list.findViewById(R.id.recyclerview);
        assertEquals("wave", ((TextView) row(files, 0, R.id.tv_file_name)).getText().toString());
        // A downloaded pattern shows in My patterns under its description, with sharing disabled.
        assertFalse(row(files, 0, R.id.iv_vibrate_share).isEnabled());

        // A freshly opened cloud screen still lists the pattern as downloaded.
        RecyclerView again = open(main, R.id.rl_cloud_control, CloudControlActivity.class).findViewById(R.id.rv_hottest);
        waitUntil("listed as downloaded", () -> !row(again, 0, R.id.iv_news_download).isClickable());
    }

    /** The saved file's name is made of the sharer's fields: one that leaves the folders is refused. */
    @Test
    public void cloudDownloadRefusesANameOutsideTheFolder() throws Exception {
        // The description holds parent-directory steps, so the saved file name built from it would
        // point outside the pattern folder; the download must fail with a toast.
        CloudControlActivity cloud = cloudWith("/../../../wave", "4\r\n");
        row(cloud.findViewById(R.id.rv_hottest), 0, R.id.iv_news_download).performClick();
        assertEquals(cloud.getString(R.string.downloadFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudPatternAddsTheSharerAsFriend() throws Exception {
        CloudControlActivity cloud = cloudWith("wave", "4\r\n");
        // Adding the sharer as a friend asks for confirmation first.
        row(cloud.findViewById(R.id.rv_hottest), 0, R.id.ll_addFriend).performClick();
        confirm();
        // A one-element array lets the polling lambda hand the found message back.
        JSONObject[] msg = new JSONObject[1];
        waitUntil("the request stored for the sharer", () -> {
            try {
                JSONArray offline = new JSONObject(get(ServerConfig.BASE + "/mobile_app/get_offline.php?uid=shr1&password=secret1"))
                        .getJSONArray("offline_message");
                msg[0] = offline.length() > 0 ? offline.getJSONObject(0) : null;
                return msg[0] != null;
            } catch (Exception e) {
                // Any backend or JSON error ends the wait at once instead of polling until it
                // times out.
                throw new AssertionError(e);
            }
        });
        assertEquals("add_friend", msg[0].getString("cmd"));
        assertEquals("pat1", msg[0].getString("from_uid"));
    }

    @Test
    public void myPatternsResumedAgainKeepsItsRowsUntilTheMainThreadSetsTheNewList() throws Exception {
        // Starts with one pattern, then adds a second while the screen is open.
        pattern("pat1_wave_00:00:01_my.txt", "5\r\n");
        main.findViewById(R.id.rl_mycontrol).performClick();
        ActivityController<MyControlListActivity> controller = Robolectric.buildActivity(MyControlListActivity.class, awaitStarted(MyControlListActivity.class)).setup();
        RecyclerView files = controller.get().findViewById(R.id.recyclerview);
        row(files, 0, 0);
        pattern("pat1_tide_00:00:01_my.txt", "7\r\n");
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the file scan can be run by hand before
        // the main looper gets to go.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        controller.pause().resume();
        // The new scan has finished, yet the list must still show its old single row; only after
        // the main looper runs does it hold both files.
        background.forEach(Runnable::run); // the file scan, with the main looper not yet run
        assertEquals(1, rows(files));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(files));
    }

    @Test
    public void downloadedPatternStaysMarkedWhenEitherListIsPulledToRefresh() throws Exception {
        CloudControlActivity cloud = cloudWith("wave", "4\r\n8\r\n");
        RecyclerView news = cloud.findViewById(R.id.rv_hottest);
        RecyclerView hot = cloud.findViewById(R.id.rv_hottest2);
        // Waits until the hot list holds the single shared pattern too.
        waitUntil("the hot page", () -> rows(hot) == 1);
        row(news, 0, R.id.iv_news_download).performClick();
        waitUntil("marked", () -> !row(news, 0, R.id.iv_news_download).isClickable());
        assertMarkedAfterPull(news, cloud.findViewById(R.id.refreshLayout_hottest));
        assertMarkedAfterPull(hot, cloud.findViewById(R.id.refreshLayout_hottest2));
    }

    private static void assertMarkedAfterPull(RecyclerView list, SwipeRefreshLayout refresh) throws Exception {
        // Keeps the first row's object so that the refreshed data can be told apart by identity.
        List<?> before = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        Object first = before.get(0);
        pull(refresh);
        waitUntil("refreshed", () -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0) != first);
        // The reloaded row must still carry the downloaded mark, not only the row object loaded
        // before the pull.
        assertTrue(((NewsBean.ShareBean) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0)).isDownload());
    }

    /** The values a row's preview line shows. */
    private static List<Float> line(RecyclerView news, int position) {
        // Reads the private values field of the row's preview view.
        return ReflectionHelpers.getField(row(news, position, R.id.dc_news_DynamicLine), "values");
    }

    private static String name(RecyclerView news, int position) {
        return ((TextView) row(news, position, R.id.tv_news_name)).getText().toString();
    }

    /** Rows bound together download into files of their own, and a row bound again draws its values once. */
    @Test
    public void cloudPreviewsShowEachRowsOwnValuesOnce() throws Exception {
        // Two patterns of different lengths; their order in the list is not assumed, so each row
        // is checked by its own name.
        TestSupport.register("shr1", "secret1");
        share("shr1", "low", "00:00:01", "1\r\n2\r\n");
        share("shr1", "high", "00:00:02", "7\r\n9\r\n9\r\n");
        RecyclerView news = open(main, R.id.rl_cloud_control, CloudControlActivity.class).findViewById(R.id.rv_hottest);
        // Exact equality fails both for another row's values and for values drawn twice, such as
        // 1, 2, 1, 2.
        BooleanSupplier ownValues = () -> line(news, 0).equals(name(news, 0).equals("low") ? List.of(1f, 2f) : List.of(7f, 9f, 9f))
                && line(news, 1).equals(name(news, 1).equals("low") ? List.of(1f, 2f) : List.of(7f, 9f, 9f));
        waitUntil("each row's preview", ownValues);

        File previews = new File(AppConfig.getShareVibTempFolderPath());
        int before = previews.list().length;
        // Binding both rows again starts new preview downloads, seen as more files in the preview
        // folder.
        news.getAdapter().bindViewHolder(news.findViewHolderForAdapterPosition(0), 0);
        news.getAdapter().bindViewHolder(news.findViewHolderForAdapterPosition(1), 1);
        waitUntil("the previews downloaded again", () -> previews.list().length > before);
        waitUntil("each row's preview again", ownValues);
        // Half a second later the previews must still be right, so no late download has redrawn a
        // row with wrong or doubled values.
        long end = System.currentTimeMillis() + 500;
        waitUntil("a while", () -> System.currentTimeMillis() > end);
        assertTrue(line(news, 0) + " " + line(news, 1), ownValues.getAsBoolean());
    }

    @Test
    public void cloudPlaybackGoesOnWhileOtherRowsAreBound() throws Exception {
        List<String> device = TestSupport.connectDevice(main);
        TestSupport.register("shr1", "secret1");
        share("shr1", "other", "00:00:01", "1\r\n");
        // Four 4s before the 8 leave time to rebind the other row while this one plays.
        share("shr1", "wave", "00:00:02", "4\r\n4\r\n4\r\n4\r\n8\r\n");
        RecyclerView news = open(main, R.id.rl_cloud_control, CloudControlActivity.class).findViewById(R.id.rv_hottest);
        int wave = name(news, 0).equals("wave") ? 0 : 1;
        device.clear();
        row(news, wave, R.id.iv_news_play).performClick();
        await(device, "Vibrate:4;");
        // Binding the other row must not stop the running playback; the later 8 must still arrive.
        news.getAdapter().bindViewHolder(news.findViewHolderForAdapterPosition(1 - wave), 1 - wave);
        await(device, "Vibrate:8;");
    }

    @Test
    public void cloudPatternPlaysAgainOnTheNextTapAfterItEnds() throws Exception {
        List<String> device = TestSupport.connectDevice(main);
        RecyclerView news = cloudWith("wave", "4\r\n8\r\n").findViewById(R.id.rv_hottest);
        row(news, 0, R.id.iv_news_play).performClick();
        // Waits until the first playback has ended with a stop after the 8 before tapping again.
        waitUntil("played to the end", () -> vibrations(device).lastIndexOf("Vibrate:0;") > vibrations(device).indexOf("Vibrate:8;")
                && device.contains("Vibrate:8;"));
        device.clear();
        row(news, 0, R.id.iv_news_play).performClick();
        // The second tap on the same row must start the pattern over, not be ignored.
        await(device, "Vibrate:8;");
    }
}
