/*
 * Exercises the music player and voice control, each screen opened from Tab1 of a logged-in
 * MainActivity. setUp registers an in-memory media store with four songs, one of which is not
 * music, tells ShadowMediaPlayer their durations, and records every MediaPlayer created.
 * Robolectric neither launches started activities nor runs started services, so open() builds each
 * started screen from its intent, and deliver() hands PlayerService start intents to a service the
 * test built. Shadows supply phone-like Visualizer behaviour for every test and a refusing
 * microphone for one test. tearDown destroys the tracked screens and resets static state.
 */
package com.renterel.ble.foloveyou.music;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renterel.ble.foloveyou.MainActivity;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.TestSupport;
import com.renterel.ble.foloveyou.bean.Music;
import com.renterel.ble.foloveyou.bean.Mp3Info;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.service.PlayerService;
import com.renterel.ble.foloveyou.ui.activity.MusicControlActivity;
import com.renterel.ble.foloveyou.ui.activity.PlayListDetailActivity;
import com.renterel.ble.foloveyou.ui.activity.PlayMusicActivity;
import com.renterel.ble.foloveyou.ui.activity.VoiceControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.renterel.ble.foloveyou.TestSupport.app;
import static com.renterel.ble.foloveyou.TestSupport.awaitStarted;
import static com.renterel.ble.foloveyou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Music and voice control, each job run from the main screen's Tab1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicTest.PhoneVisualizer.class)
public class MusicTest {
    private MainActivity main;
    /**
     * Filled by the create listener in order of creation, so the last entry is the player the
     * service made most recently.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Screens opened through open(), plus one player screen, that tearDown pauses, stops and
     * destroys, so their threads and receivers end.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The phone's media store: an audio table that the run fills. */
    public static class Media extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // create(null) makes an in-memory database, which is empty on every run and gone with
            // the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album_id INTEGER,"
                    + " duration INTEGER, _size INTEGER, _data TEXT, is_music INTEGER)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("audio", columns, where, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The returned URI ends in the new row id, so the songs get ids 1 to 4 in insertion
            // order.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        /**
         * Delete and update change nothing here, so removing songs from playlists never touches
         * this table.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Robolectric's Visualizer shadow with the capture sizes a phone reports. */
    @Implements(Visualizer.class)
    public static class PhoneVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Phone-like limits of 128 to 1024 samples, so the app's choice of capture size is
            // clamped as on a device.
            return new int[] {128, 1024};
        }

        /** Like the audio engine, refuses a session id that no player has. */
        @Implementation
        protected int native_setup(Object visualizer, int audioSession, int[] id, Parcel attributionSource) {
            // Any non-negative session is accepted. The refusing test sets the session to -1 to
            // reach the error path.
            return audioSession < 0 ? Visualizer.ERROR_BAD_VALUE : Visualizer.SUCCESS;
        }
    }

    /** A microphone that another app holds: the recorder does not initialise. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // A positive minimum buffer size, so the app gets past its size check and reaches
            // setup.
            return 640;
        }

        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
                int format, int bufferSize, int[] session, Parcel attributionSource, long nativeRecord, int historyMs, int halFlags) {
            return AudioRecord.ERROR;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started first, because login below talks to it.
        TestSupport.startServer();
        // Registered under MediaStore.AUTHORITY, so the app's resolver queries for audio land in
        // this provider.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        song("Cherry", 1, 30000);
        song("Apple", 1, 20000);
        // is_music 0, so it is stored but filtered out: the lists show 3 songs, not 4.
        song("Ringtone", 0, 1000);
        song("Banana", 1, 25000);
        // Set before login, so every MediaPlayer the run creates is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TestSupport.register("mus1", "secret1");
        main = TestSupport.login("mus1", "secret1");
    }

    @After
    public void tearDown() {
        // The connection state is static and connectDevice changes it, so it is put back for the
        // next test.
        BluetoothService.mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
        ShadowAudioRecord.clearSource();
        // The voice test takes its screen out of this list before destroying it itself, so no
        // screen is destroyed twice.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        TestSupport.stopServer();
    }

    private static void song(String title, int isMusic, int duration) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", title + " Band");
        v.put("album_id", 7);
        v.put("duration", duration);
        // The size is derived from the title, for example 5 x 1000 = 5000 for Apple.
        v.put("_size", title.length() * 1000);
        v.put("_data", "/sdcard/Music/" + title + ".mp3");
        v.put("is_music", isMusic);
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        // The same path as _data, so a player given that path gets this duration from the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/" + title + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    private <T extends android.app.Activity> ActivityController<T> open(int tab1View, Class<T> screen) {
        // Tab1 is built asynchronously after login, so the target view may not exist yet.
        waitUntil("home shown", () -> main.findViewById(tab1View) != null);
        main.findViewById(tab1View).performClick();
        // awaitStarted returns the intent the click started, and the screen is built from it so it
        // reads the same extras.
        ActivityController<T> controller = Robolectric.buildActivity(screen, awaitStarted(screen)).setup();
        screens.add(controller);
        return controller;
    }

    private static RecyclerView list(android.app.Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        waitUntil("rows shown", () -> list.getChildCount() > 0);
        return list;
    }

    /**
     * row is a child index, which matches the adapter position only while the list has not
     * scrolled.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_song_name)).getText().toString();
    }

    @Test
    public void musicScreenHasLocalAndPlaylistTabs() {
        MusicControlActivity music = open(R.id.rl_music_control, MusicControlActivity.class).get();
        ViewPager pager = music.findViewById(R.id.viewpager);
        music.findViewById(R.id.ll_playlist).performClick();
        // Page 1 is the playlists and page 0 the local songs. The playlist underline is visible
        // only on page 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, music.findViewById(R.id.view_line_playlist).getVisibility());
        music.findViewById(R.id.ll_local).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, music.findViewById(R.id.view_line_playlist).getVisibility());
    }

    @Test
    public void localSongsListMusicByTitleAndOpenThePlayer() {
        MusicControlActivity music = open(R.id.rl_music_control, MusicControlActivity.class).get();
        ShadowActivity.PermissionsRequest ask = shadowOf(music).getLastRequestedPermission();
        // The permissions are granted first and the result is then delivered by hand. A zeroed int
        // array means PERMISSION_GRANTED for every permission.
        grant(ask.requestedPermissions);
        music.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        RecyclerView songs = list(music, R.id.rv_song);
        // Ringtone is left out and the rest sort by title: Apple, Banana, Cherry.
        assertEquals(3, songs.getAdapter().getItemCount());
        assertEquals("Apple", title(songs, 0));
        assertEquals("Cherry", title(songs, 2));
        // Row 1 is Banana, so the player is started with position 1 and local 1.
        songs.getChildAt(1).performClick();
        Intent play = awaitStarted(PlayMusicActivity.class);
        assertEquals(1, play.getIntExtra("local", 0));
        assertEquals(1, play.getIntExtra("position", -1));
    }

    @Test
    public void playlistsAreCreatedFilledOpenedAndEmptied() {
        // Granted before opening, so no permission request interrupts the dialogs.
        grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES);
        MusicControlActivity music = open(R.id.rl_music_control, MusicControlActivity.class).get();
        RecyclerView songs = list(music, R.id.rv_song);
        // Adding with no playlist yet only shows a toast.
        songs.getChildAt(0).findViewById(R.id.iv_add).performClick();
        assertEquals(music.getString(R.string.youHavenTCreatedAPlaylist), ShadowToast.getTextOfLatestToast());
        music.findViewById(R.id.ll_playlist).performClick();
        // An empty name is refused, and a second "Run" is refused as already existing.
        createPlaylist(music, "");
        assertEquals(music.getString(R.string.nameIsRequired), ShadowToast.getTextOfLatestToast());
        createPlaylist(music, "Run");
        assertEquals(music.getString(R.string.createdSuccessfully), ShadowToast.getTextOfLatestToast());
        createPlaylist(music, "Run");
        assertEquals(music.getString(R.string.creationFailureAlreadyExists), ShadowToast.getTextOfLatestToast());

        // Apple, then Cherry, then Apple again, which is refused as a duplicate, so the playlist
        // holds two songs.
        addToPlaylist(songs, 0);
        assertEquals(music.getString(R.string.succeededInJoiningPlaylist), ShadowToast.getTextOfLatestToast());
        addToPlaylist(songs, 2);
        addToPlaylist(songs, 0);
        assertEquals(music.getString(R.string.songAlreadyExistsInThePlaylist), ShadowToast.getTextOfLatestToast());

        RecyclerView playlists = list(music, R.id.recyclerview);
        // The song count text is polled, since it updates after the adds.
        waitUntil("song count shown", () -> ((TextView) playlists.getChildAt(0).findViewById(R.id.tv_music_number))
                .getText().toString().startsWith("2"));
        playlists.getChildAt(0).performClick();
        PlayListDetailActivity detail = Robolectric.buildActivity(PlayListDetailActivity.class,
                awaitStarted(PlayListDetailActivity.class)).setup().get();
        RecyclerView inList = list(detail, R.id.recyclerview);
        // Songs keep their insertion order in the playlist, not title order.
        assertEquals("Apple", title(inList, 0));
        assertEquals("Cherry", title(inList, 1));
        inList.getChildAt(1).performClick();
        assertEquals(1, awaitStarted(PlayMusicActivity.class).getIntExtra("position", -1));
        detail.findViewById(R.id.iv_play_all).performClick();
        Intent all = awaitStarted(PlayMusicActivity.class);
        // The key is spelled "musci_list" by the screen, and the whole playlist of 2 is passed.
        assertEquals(2, ((List<?>) all.getSerializableExtra("musci_list")).size());

        inList.getChildAt(0).performLongClick();
        confirm();
        // The first Music row, which is the playlist named Run.
        Music run = LitePal.findAll(Music.class).get(0);
        assertEquals(1, run.getAllMp3Info().size());
        assertEquals("Cherry", run.getAllMp3Info().get(0).getTitle());

        playlists.getChildAt(0).performLongClick();
        confirm();
        // Deleting the playlist removes its row and empties the adapter.
        assertTrue(LitePal.findAll(Music.class).isEmpty());
        assertEquals(0, playlists.getAdapter().getItemCount());
    }

    private static void createPlaylist(MusicControlActivity music, String name) {
        ((View) music.findViewById(R.id.recyclerview).getParent()).findViewById(R.id.iv_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's EditText is found by searching its window, because the test has no id for
        // it.
        input(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted, so the toast is there to check.
        idle(0);
    }

    /**
     * A depth-first search that returns the first EditText under view, or null when there is none.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void addToPlaylist(RecyclerView songs, int row) {
        songs.getChildAt(row).findViewById(R.id.iv_add).performClick();
        // Item 0 picks the first playlist in the chooser.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        idle(0);
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void playerPlaysSeeksSkipsRepeatsShufflesAndTurnsSoundIntoVibration() throws Exception {
        grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.RECORD_AUDIO);
        // connectDevice returns the messages the connected toy receives. Vibration commands are
        // read from it.
        List<String> toy = TestSupport.connectDevice(main);
        MusicControlActivity music = open(R.id.rl_music_control, MusicControlActivity.class).get();
        // Row 0 is Apple, so the player starts on Apple.
        list(music, R.id.rv_song).getChildAt(0).performClick();
        ActivityController<PlayMusicActivity> screen = Robolectric.buildActivity(PlayMusicActivity.class,
                awaitStarted(PlayMusicActivity.class)).setup();
        PlayMusicActivity player = screen.get();
        // Built by hand, because Robolectric does not run the service the screen starts.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        deliver(service.get());
        MediaPlayer media = players.get(players.size() - 1);
        // Apple's 20000 ms duration is shown as 00:20.
        assertEquals("00:20", text(player, R.id.final_progress));
        assertTrue(media.isPlaying());
        assertEquals("Apple", text(player, R.id.musicTitle));

        // Read by reflection, because the test must feed this exact Visualizer.
        Visualizer visualizer = (Visualizer) field(player, "mVisualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // 30 cycles over 2048 samples, centred on 128 with amplitude 100, so every
                    // byte stays between 28 and 228.
                    waveform[i] = (byte) (128 + 100 * Math.cos(2 * Math.PI * 30 * i / 2048)); // unsigned 8-bit, as phones deliver
                }
                return 0;
            }
        });
        // a tone in bin 30 of the 2048-point transform reads as 59 x 12 = 708 Hz, level 9; six captures fill the
        // history of peaks and the seventh sends it
        for (int i = 0; i < 7; i++) {
            shadowOf(visualizer).triggerDataCapture();
        }
        waitUntil("music vibration", () -> toy.contains("Vibrate:9;"));

        // Each click is followed by deliver, so the service acts before the assertion.
        click(player, R.id.play_music, service);
        assertFalse(media.isPlaying());
        click(player, R.id.play_music, service);
        assertTrue(media.isPlaying());
        click(player, R.id.next_music, service);
        // The next song in title order after Apple is Banana, and previous goes back.
        assertEquals("Banana", text(player, R.id.musicTitle));
        click(player, R.id.previous_music, service);
        assertEquals("Apple", text(player, R.id.musicTitle));
        SeekBar bar = player.findViewById(R.id.audioTrack);
        // The listener is called with fromUser true, as a drag would, and 15000 ms must reach the
        // player after delivery.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 15000, true);
        deliver(service.get());
        assertEquals(15000, media.getCurrentPosition());

        click(player, R.id.repeat_music, service);
        // Six seconds from 15000 ms passes Apple's 20000 ms end, so repeat has to restart Apple
        // below 15000.
        idle(6);
        assertTrue(media.isPlaying());
        assertEquals("Apple", text(player, R.id.musicTitle));
        assertTrue("played again from the start", media.getCurrentPosition() < 15000);

        // A second click leaves repeat. The two nexts then move from Apple to Cherry, the last
        // song.
        click(player, R.id.repeat_music, service);
        click(player, R.id.next_music, service);
        click(player, R.id.next_music, service);
        assertEquals("Cherry", text(player, R.id.musicTitle));
        // 31 seconds outlasts Cherry's 30000 ms. In order, play stops and the player goes back to
        // Apple.
        idle(31);
        assertFalse("in order stops after the last song", media.isPlaying());
        assertEquals("Apple", text(player, R.id.musicTitle));
        click(player, R.id.play_music, service);
        assertTrue(media.isPlaying());
        click(player, R.id.next_music, service);
        click(player, R.id.next_music, service);
        // With shuffle on, the end of Cherry is followed by another song, so playing goes on.
        click(player, R.id.shuffle_music, service);
        idle(31);
        assertTrue("shuffle goes on after the last song", media.isPlaying());

        // Cleared, so the check below sees only messages sent after closing.
        toy.clear();
        screen.pause().stop().destroy();
        // Closing the player screen stops PlayerService, and destroying it then sends vibration 0.
        assertEquals(PlayerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        waitUntil("vibration stopped", () -> toy.contains("Vibrate:0;"));
    }

    private static void click(android.app.Activity activity, int id, ServiceController<PlayerService> service) {
        activity.findViewById(id).performClick();
        deliver(service.get());
    }

    /**
     * Advances the main clock by the given seconds, then runs anything due at the new time.
     * idle(0) only runs work that is already queued.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so fields inherited from a
        // superclass are not found.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Hands each start request the player screen made to the one running PlayerService, as Android does. */
    private static void deliver(Service service) {
        // Idling first lets posted startService calls happen before the queue is drained.
        idle(0);
        Intent intent;
        int id = 1;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Each intent must resolve to PlayerService, or the test fails instead of passing it
            // to the wrong service.
            assertEquals(PlayerService.class.getName(), app().getPackageManager().resolveService(intent, 0).serviceInfo.name);
            // Start ids count up from 1 on every call, since one running service receives all the
            // starts.
            service.onStartCommand(intent, 0, id++);
        }
        idle(0);
    }

    @Test
    public void voiceControlSendsMicrophoneLoudness() {
        grant(Manifest.permission.RECORD_AUDIO);
        List<String> toy = TestSupport.connectDevice(main);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // A square wave of plus and minus 10000 on alternate samples, the loud input that
                // has to produce the level checked below.
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (i % 2 == 0 ? 10000 : -10000);
                }
                return size;
            }
        });
        ActivityController<VoiceControlActivity> voice = open(R.id.rl_voice_control, VoiceControlActivity.class);
        waitUntil("loudness sent", () -> toy.contains("Vibrate:16;"));
        toy.clear();
        // Taken out of the tracked screens so that tearDown does not destroy it a second time.
        screens.remove(voice);
        voice.pause().stop().destroy();
        waitUntil("vibration stopped", () -> toy.contains("Vibrate:0;"));
    }

    @Test
    public void aLongPressOnAPlaylistSongAsksToDeleteItAndOpensNoPlayer() {
        Mp3Info song = new Mp3Info();
        song.setTitle("Apple");
        song.setUrl("/sdcard/Music/Apple.mp3");
        // Opened directly with a one-song list, so no playlist has to be created.
        PlayListDetailActivity detail = Robolectric.buildActivity(PlayListDetailActivity.class, new Intent(app(), PlayListDetailActivity.class)
                .putExtra("musci_list", new ArrayList<>(List.of(song)))).setup().get();
        View row = list(detail, R.id.recyclerview).getChildAt(0);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // One second between down and up is longer than the long-press timeout, so the press
        // counts as long.
        idle(1);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(0);
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        // Drains every started activity, and none of them may be the player.
        for (Intent started; (started = TestSupport.nextStartedActivity()) != null; ) {
            assertNotEquals(PlayMusicActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aSessionThatRefusesTheVisualizerLeavesThePlayerOpen() throws Exception {
        grant(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.RECORD_AUDIO);
        MusicControlActivity music = open(R.id.rl_music_control, MusicControlActivity.class).get();
        list(music, R.id.rv_song).getChildAt(0).performClick();
        ActivityController<PlayMusicActivity> screen = Robolectric.buildActivity(PlayMusicActivity.class,
                awaitStarted(PlayMusicActivity.class)).setup();
        screens.add(screen);
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        deliver(service.get());
        // After setup the screen holds a working Visualizer for the real session.
        assertNotNull(field(screen.get(), "mVisualizer"));
        // PhoneVisualizer refuses a negative session, so the START broadcast makes the screen try
        // to set up against a refused session.
        PlayerService.audioSessionId = -1;
        app().sendBroadcast(new Intent(PlayMusicActivity.START));
        idle(0);
        // The refused setup leaves no Visualizer, yet the screen stays open.
        assertNull(field(screen.get(), "mVisualizer"));
        assertFalse(screen.get().isFinishing());
        service.destroy();
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void voiceControlWithABusyMicrophoneDoesNotCrash() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from every thread, including the recorder thread, instead of letting
        // them end the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Thread recorder = (Thread) field(open(R.id.rl_voice_control, VoiceControlActivity.class).get(), "thread");
            // Waits up to five seconds, and the thread must have ended within that time.
            recorder.join(5000);
            assertFalse(recorder.isAlive());
        } finally {
            // Restored even if the assertion fails, so other tests keep the normal handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void localSongsNeedOnlyTheAudioPermission() {
        // Only the audio permission is granted, and the three music songs still load.
        grant(Manifest.permission.READ_MEDIA_AUDIO);
        MusicControlActivity music = open(R.id.rl_music_control, MusicControlActivity.class).get();
        assertEquals(3, list(music, R.id.rv_song).getAdapter().getItemCount());
    }

    @Test
    public void longPressOnAPlaylistIsConsumedByTheDeleteQuestion() {
        MusicControlActivity music = open(R.id.rl_music_control, MusicControlActivity.class).get();
        music.findViewById(R.id.ll_playlist).performClick();
        createPlaylist(music, "Run");
        // A long press that is not consumed lets the touch's click open the playlist too.
        assertTrue(list(music, R.id.recyclerview).getChildAt(0).performLongClick());
        assertEquals(music.getString(R.string.sureToDeleteThisFile),
                String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()));
        confirm();
        assertTrue(LitePal.findAll(Music.class).isEmpty());
    }
}
