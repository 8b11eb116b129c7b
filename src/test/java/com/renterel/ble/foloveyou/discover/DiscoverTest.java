/*
 * Drives the main screen of a logged-in MainActivity against the local server that TestSupport
 * starts, then checks both the views and the server's stored state. Users are set up over plain
 * HTTP GETs to the server's PHP paths. Each test then clicks through the UI and polls with
 * TestSupport.waitUntil, because the screens load and upload asynchronously. setUp must clear the
 * static tab fragments and the purchase flag before each test, since Robolectric runs all tests in
 * one JVM. Picker results are answered by pick(), and head refreshes are caught over EventBus
 * through onEvent.
 */
package com.renterel.ble.foloveyou.discover;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renterel.ble.foloveyou.MainActivity;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.TestSupport;
import com.renterel.ble.foloveyou.constant.AppConfig;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.event.RefreshHead;
import com.renterel.ble.foloveyou.ui.activity.AIChatActivity;
import com.renterel.ble.foloveyou.ui.activity.AboutActivity;
import com.renterel.ble.foloveyou.ui.activity.LoginActivity;
import com.renterel.ble.foloveyou.ui.activity.UploadSocialPhotoActivity;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_AI;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Discover;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Mine;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Tab1;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Tab2;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discover, the purchase check, social and head photos, the AI tab and the about/store page, each from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /**
     * One shared password, so register, login and the query strings built by socialUser all agree.
     */
    private static final String PW = "secret1";
    /**
     * Set by each test. It is a field so that aboutPage can read the title strings from it.
     */
    private MainActivity main;
    /**
     * Filled only while this test object is registered on EventBus. It stays null until the event
     * arrives, which is what the head test waits on.
     */
    private RefreshHead refreshHead;

    /**
     * Runs before the server starts, so no screen can see stale statics. isBuyAddFriend is static
     * and one test sets it true, so it is reset here as well.
     */
    @Before
    public void setUp() throws Exception {
        // The tabs are kept in static fields, which a new process starts without.
        for (Class<?> tab : new Class<?>[]{Home_Fragment_Tab1.class, Home_Fragment_Tab2.class, Home_Fragment_AI.class,
                Home_Fragment_Discover.class, Home_Fragment_Mine.class}) {
            // Throws NoSuchFieldException if a tab class has no field of that name, and that fails
            // every test in setUp.
            Field field = tab.getDeclaredField("fragment");
            field.setAccessible(true);
            // A null receiver works only because the field is static. Setting it to null forces
            // the tab to be built afresh.
            field.set(null, null);
        }
        Home_Fragment_Discover.isBuyAddFriend = false;
        // A fresh server per test. stopServer in tearDown ends it, so no registrations carry over.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Keeps only the latest event. The subscription is registered and removed by the head test
     * around its pick.
     */
    @Subscribe
    public void onEvent(RefreshHead event) {
        refreshHead = event;
    }

    /**
     * Reads the whole body. HttpURLConnection throws an IOException for error statuses, so a
     * failed request raises instead of returning an error page. try-with-resources closes the
     * stream either way.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Decodes the body as UTF-8 and parses it as one JSON object. It throws if the server answers
     * anything else, and has() relies on that.
     */
    private static JSONObject get(String pathAndQuery) throws Exception {
        return new JSONObject(new String(fetch(ServerConfig.BASE + pathAndQuery), "UTF-8"));
    }

    /**
     * Turns every failure, such as the server not answering yet or a body that is not JSON, into
     * false, so waitUntil keeps polling instead of failing at once.
     */
    private static boolean has(String pathAndQuery, String key, String value) {
        try {
            return value.equals(get(pathAndQuery).optString(key));
        } catch (Exception e) {
            return false;
        }
    }

    /** A real image file in the app's files, as a picker hands it on. */
    private static File image(String name, int rgb) throws Exception {
        // A 4x4 image with only the top-left pixel set. JPEG is lossy, but the tests compare the
        // written file's bytes with what the server returns, not pixels. The 4 is the width the
        // head test later expects on the drawable.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, rgb);
        // Written into the app's files directory, so a second call with the same name overwrites
        // the first file.
        File file = new File(TestSupport.app().getFilesDir(), name);
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** Answers the picker that the screen launched with the image. */
    private static void pick(Activity activity, File file) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request;
        // Skips other started activities until the first image-picker request. If the screen never
        // launched the picker, the queue runs dry, request becomes null and this throws a
        // NullPointerException.
        do {
            request = shadow.getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_PICK_IMAGES.equals(request.intent.getAction()));
        // The result goes back to the exact intent the screen started, with RESULT_OK and a file
        // URI, the same way a picker replies.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Always the user ann. Tests that call this cannot also call socialUser("ann"), because ann
     * would be registered twice.
     */
    private static MainActivity newUser() throws Exception {
        TestSupport.register("ann", PW);
        return TestSupport.login("ann", PW);
    }

    /**
     * Registers uid, sets its social photo URL to the server's upload path for uid, turns show_me
     * on and adds a share. The share is what likes() later reads. Replies are not checked, but get
     * throws if a reply is not JSON.
     */
    private static void socialUser(String uid) throws Exception {
        TestSupport.register(uid, PW);
        get("/mobile_app/tantan/photo.php?uid=" + uid + "&password=" + PW + "&photo=" + Uri.encode(ServerConfig.BASE + "/upload/" + uid));
        get("/mobile_app/show_me.php?uid=" + uid + "&password=" + PW + "&show_me=1");
        get("/mobile_app/share.php?uid=" + uid + "&password=" + PW + "&url=x&share_desc=d&shark_time=1");
    }

    private CardStackView openDiscover(int cards) {
        main.findViewById(R.id.ll_social).performClick();
        CardStackView view = main.findViewById(R.id.card_stack_view);
        // Waits for both the item count and a laid-out child, because the adapter can fill before
        // the card stack has laid out any view.
        TestSupport.waitUntil(cards + " cards", () -> view.getAdapter().getItemCount() == cards && view.getChildCount() > 0);
        return view;
    }

    /** How many likes the stand-in holds for uid, read through the likes of its shared pattern. */
    private static String likes(String uid) {
        // Scans the share list for uid's entry and returns its like_num as text, for example "1"
        // after one paid like. Any error, or no entry for uid, gives null, which the waiting
        // checks treat as not yet.
        try {
            JSONObject list = get("/mobile_app/get_share_list.php");
            for (int i = 0; i < list.getJSONArray("share").length(); i++) {
                JSONObject share = list.getJSONArray("share").getJSONObject(i);
                if (share.getString("uid").equals(uid)) {
                    return share.getString("like_num");
                }
            }
        } catch (Exception e) {
            // not answered yet
        }
        return null;
    }

    @Test
    public void discoverFillsTheCardStackUnlikeSwipesAndPaidLikeSendsLike() throws Exception {
        // ann and bob both share, so ann's stack holds two cards.
        socialUser("ann");
        socialUser("bob");
        main = TestSupport.login("ann", PW);
        CardStackView cards = openDiscover(2);
        assertEquals(View.VISIBLE, cards.getVisibility());
        CardStackLayoutManager manager = (CardStackLayoutManager) cards.getLayoutManager();

        main.findViewById(R.id.unlike_button).performClick();
        // The unlike button only swipes, so the top position moves from 0 to 1 and nothing is
        // stored.
        TestSupport.waitUntil("first card swiped", () -> manager.getTopPosition() == 1);

        // Set directly instead of through a purchase, so the like takes the paid path.
        Home_Fragment_Discover.isBuyAddFriend = true;
        // Read before clicking, because the swipe moves the top position past this card.
        String liked = ((TextView) manager.findViewByPosition(1).findViewById(R.id.tv_text)).getText().toString();
        main.findViewById(R.id.like_button).performClick();
        // With the paid flag set, like first asks for confirmation. The positive button sends the
        // like.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // like_num goes from "0" to "1" on the liked user's share entry.
        TestSupport.waitUntil("like stored", () -> "1".equals(likes(liked)));
        TestSupport.assertSentWithoutPasswordInAddress("/mobile_app/tantan/like.php");
        // The card is swiped only after the like is handled, so the top position reaches 2 last.
        TestSupport.waitUntil("second card swiped", () -> manager.getTopPosition() == 2);
    }

    @Test
    public void discoverStaysHiddenWithoutDialogWhileShowMeIsOff() throws Exception {
        socialUser("bob");
        // ann gets a social photo but never turns show_me on. The check below reads it as "0"
        // before the UI is judged.
        TestSupport.register("ann", PW);
        get("/mobile_app/tantan/photo.php?uid=ann&password=" + PW + "&photo=x");
        main = TestSupport.login("ann", PW);
        main.findViewById(R.id.ll_social).performClick();
        TestSupport.waitUntil("show_me read", () -> has("/mobile_app/get_show_me.php?uid=ann", "show_me", "0"));
        // Runs two seconds of delayed main-thread work, so anything the screen would post after
        // reading show_me has already happened.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.GONE, main.findViewById(R.id.card_stack_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.like_button).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Passes when no dialog was shown, or when the latest one is not the no-photo dialog,
        // because ann does have a photo.
        assertTrue(dialog == null || !main.getString(R.string.jiaoyou_str).equals(String.valueOf(shadowOf(dialog).getTitle())));
    }

    @Test
    public void withNoStoreThePurchaseStaysUnpaid() throws Exception {
        socialUser("ann");
        main = TestSupport.login("ann", PW);
        // Waits until the billing check has finished, since Robolectric offers no store and
        // isGooglePlayAvailable stays false.
        TestSupport.waitUntil("billing checked", () -> !Home_Fragment_Discover.isTestingGooglePlay);
        assertFalse(Home_Fragment_Discover.isGooglePlayAvailable);

        main.findViewById(R.id.ll_category).performClick();
        // With no store, the purchase button shows the disconnected toast and layout, and the paid
        // flag stays false.
        main.findViewById(R.id.btn_purchase_chat).performClick();
        TestSupport.waitUntil("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.disconGooglePlay), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_discon_google).getVisibility());
        assertFalse(Home_Fragment_Discover.isBuyAddFriend);

        // Unpaid, like only swipes the card away and sends no like.
        CardStackView cards = openDiscover(1);
        main.findViewById(R.id.like_button).performClick();
        TestSupport.waitUntil("card swiped", () -> ((CardStackLayoutManager) cards.getLayoutManager()).getTopPosition() == 1);
        // "0" proves the unpaid like stored nothing. It works only because ann's share entry
        // exists.
        assertEquals("0", likes("ann"));
    }

    @Test
    public void noPhotoDialogLeadsToUploadWhichStoresThePhotoAndTogglesShowMe() throws Exception {
        TestSupport.register("ann", PW);
        get("/mobile_app/show_me.php?uid=ann&password=" + PW + "&show_me=1");
        main = TestSupport.login("ann", PW);
        main.findViewById(R.id.ll_social).performClick();
        TestSupport.waitUntil("no-photo dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.jiaoyou_str).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The activity is built by Robolectric from the intent the dialog started, because
        // Robolectric does not launch started activities itself.
        UploadSocialPhotoActivity upload = Robolectric.buildActivity(UploadSocialPhotoActivity.class,
                TestSupport.awaitStarted(UploadSocialPhotoActivity.class)).setup().get();
        TextView isShow = upload.findViewById(R.id.is_show);
        // show_me is fetched asynchronously, so the label is polled until it reads the value for
        // on.
        TestSupport.waitUntil("show_me read", () -> isShow.getText().toString().equals(upload.getString(R.string.gbfxgn_str)));

        // Granted before the click, so the screen goes straight to the picker instead of
        // requesting permission.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        upload.findViewById(R.id.user_social_photo).performClick();
        File photo = image("social.jpg", 0xff0000);
        pick(upload, photo);
        TestSupport.waitUntil("social photo stored", () -> has("/mobile_app/tantan/get_photo.php?uid=ann", "ret", "1"));
        // Byte-for-byte equal, so the server kept the uploaded file unchanged and get_photo points
        // at it.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(get("/mobile_app/tantan/get_photo.php?uid=ann").getString("photo")));
        ImageView shown = upload.findViewById(R.id.user_social_photo);
        // Glide crops the stored photo to the view; the placeholders are smaller.
        TestSupport.waitUntil("stored photo shown", () -> shown.getDrawable().getIntrinsicWidth() == shown.getWidth());

        // Toggles show_me: the server value goes to "0" and the label changes to the value for
        // off.
        isShow.performClick();
        TestSupport.waitUntil("show_me off", () -> has("/mobile_app/get_show_me.php?uid=ann", "show_me", "0"));
        TestSupport.waitUntil("button says off", () -> isShow.getText().toString().equals(upload.getString(R.string.dkfxgn_str)));
        TestSupport.assertSentWithoutPasswordInAddress("/mobile_app/tantan/photo.php");
        TestSupport.assertSentWithoutPasswordInAddress("/mobile_app/show_me.php");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // iv_head decodes the picked file with ImageDecoder
    public void mineLoadsTheStoredHeadAndAPickedOneIsUploadedAndShown() throws Exception {
        TestSupport.register("ann", PW);
        File first = image("first.jpg", 0x00ff00);
        // Uploads the first image straight to the server's multipart endpoint and takes the
        // returned "url", so ann has a stored head before she logs in.
        String url = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(ServerConfig.BASE + "/u.php")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("upfile", "ann.jpg",
                        RequestBody.create(first, MediaType.get("image/jpeg"))).build()).build()).execute().body().string()).getString("url");
        get("/mobile_app/photo.php?uid=ann&password=" + PW + "&photo=" + Uri.encode(url));
        File head = new File(AppConfig.getHeadFolderPath(), "head.jpg");
        // Removed so that the file compared below can only come from the download after login.
        head.delete();
        main = TestSupport.login("ann", PW);
        // The HEAD preference turns true once the stored head has been downloaded into head.jpg.
        TestSupport.waitUntil("head downloaded", () -> main.getSharedPreferences("HEAD", Context.MODE_PRIVATE).getBoolean("HEAD", false));
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(head.toPath()));

        // Registered before the pick, so the RefreshHead posted after the upload is not missed.
        EventBus.getDefault().register(this);
        main.findViewById(R.id.ll_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ImageView ivHead = main.findViewById(R.id.iv_head);
        // Checks layout: the head has a height and the user name sits inside the header.
        assertTrue(ivHead.getHeight() > 0 && main.findViewById(R.id.tv_userName).getBottom() <= main.findViewById(R.id.ll_header).getHeight());
        ivHead.performClick();
        File second = image("second.jpg", 0x0000ff);
        pick(main, second);
        TestSupport.waitUntil("head refreshed", () -> refreshHead != null);
        EventBus.getDefault().unregister(this);
        // The server now serves the second file's exact bytes as ann's head.
        assertArrayEquals(Files.readAllBytes(second.toPath()), fetch(get("/mobile_app/get_photo.php?uid=ann").getString("photo")));
        // 4 is the width of the image that image() wrote. With native graphics the view shows the
        // decoded picked file, not a placeholder.
        assertEquals(4, ivHead.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aiTabPicksAPersonaAndOpensItsChat() throws Exception {
        main = newUser();
        main.findViewById(R.id.ll_ai).performClick();
        main.findViewById(R.id.ai_more_btn).performClick();
        // The popup's row list holds five personas. Row 3 is chosen, and that index is what the
        // chat screen must receive.
        ViewGroup list = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_content);
        assertEquals(5, list.getChildCount());
        list.getChildAt(3).performClick();
        assertEquals(main.getString(R.string.shuaige), ((TextView) main.findViewById(R.id.bot_name)).getText().toString());

        main.findViewById(R.id.tv_chat).performClick();
        AIChatActivity chat = Robolectric.buildActivity(AIChatActivity.class, TestSupport.awaitStarted(AIChatActivity.class)).setup().get();
        // selectedIndex is static, so the chat reads the persona from there. The title and card
        // image must both come from the arrays at that same index.
        assertEquals(3, AIChatActivity.selectedIndex);
        assertEquals(Home_Fragment_AI.ai_titles[3], ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Home_Fragment_AI.imgSrcId[3], shadowOf(((ImageView) chat.findViewById(R.id.iv_ai_card)).getDrawable()).getCreatedFromResId());
    }

    /** The page that the started AboutActivity loads, after checking its title. */
    private String aboutPage(int title) {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, TestSupport.awaitStarted(AboutActivity.class)).setup().get();
        assertEquals(main.getString(title), ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        return shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void instructionsFromMineShowTheServersHelpPage() throws Exception {
        main = newUser();
        main.findViewById(R.id.ll_mine).performClick();
        main.findViewById(R.id.ll_shiyongshuoming).performClick();
        String page = aboutPage(R.string.instructionsForUse);
        // The page is fetched from the loaded URL, so the text proves the help page comes from the
        // server.
        assertTrue(new String(fetch(page), "UTF-8").startsWith("Turn the device on"));
    }

    @Test
    public void theShopsStoreOpensFromTab1sMenuAndDiscover() throws Exception {
        main = newUser();
        // The store row appears only once Tab1 reports the store as offered, so the menu is opened
        // after that.
        TestSupport.waitUntil("store offered", Home_Fragment_Tab1::getIsShowStore);
        main.findViewById(R.id.iv_device).performClick();
        ViewGroup rows = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_content);
        // Three rows, with the store being the third.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).performClick();
        String store = aboutPage(R.string.store);
        assertTrue(new String(fetch(store), "UTF-8").contains("Store"));

        main.findViewById(R.id.ll_social).performClick();
        TestSupport.waitUntil("store shown", () -> main.findViewById(R.id.ll_store_btn).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ll_store_btn).performClick();
        // The Discover store button must load the same URL as the Tab1 menu.
        assertEquals(store, aboutPage(R.string.store));
        main.findViewById(R.id.upload_img_btn).performClick();
        assertNotNull(TestSupport.awaitStarted(UploadSocialPhotoActivity.class));
    }

    @Test
    public void socialPhotoBelowAndroid13PicksFromTheGallery() throws Exception {
        main = newUser();
        UploadSocialPhotoActivity upload = Robolectric.buildActivity(UploadSocialPhotoActivity.class).setup().get();
        // Pre-13 permissions, because this test runs the older picking path.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "com.android.gallery.Pick";
        // A gallery is registered to resolve ACTION_PICK, because checkActivities(true) makes
        // starting an intent that no activity resolves fail.
        shadowOf(upload.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        shadowOf(TestSupport.app()).checkActivities(true);
        // Android 12L only for the click, so the screen chooses the ACTION_PICK path instead of
        // the Android 13 photo picker.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            upload.findViewById(R.id.user_social_photo).performClick();
        } finally {
            // Set back to VANILLA_ICE_CREAM even if the click throws, so the rest of the run sees
            // that level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("old.jpg", 0xff))));
        // The picked file is uploaded just as on the newer path.
        TestSupport.waitUntil("social photo stored", () -> has("/mobile_app/tantan/get_photo.php?uid=ann", "ret", "1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // iv_head decodes the picked file with ImageDecoder
    public void aHeadPickedJustBeforeLeavingMineIsStoredWithThePasswordInTheBody() throws Exception {
        main = newUser();
        main.findViewById(R.id.ll_mine).performClick();
        main.findViewById(R.id.iv_head).performClick();
        File picked = image("picked.jpg", 0x0000ff);
        pick(main, picked);
        // The user leaves before the upload answers: the main screen's tabs go.
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().getFragments().get(0)).commitNow();
        TestSupport.waitUntil("head stored", () -> has("/mobile_app/get_photo.php?uid=ann", "ret", "1"));
        // Stored byte-for-byte even though the screen that started the upload is gone.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), fetch(get("/mobile_app/get_photo.php?uid=ann").getString("photo")));
        TestSupport.assertSentWithoutPasswordInAddress("/mobile_app/photo.php");
    }

    @Test
    public void signingInAgainBuildsFreshTabs() throws Exception {
        main = newUser();
        // The five tab fragments that exist before signing out.
        List<Fragment> before = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        main.findViewById(R.id.ll_mine).performClick();
        // Sign-out leads to LoginActivity, and logging in again builds a new MainActivity.
        main.findViewById(R.id.ll_signOut).performClick();
        TestSupport.awaitStarted(LoginActivity.class);
        main = TestSupport.login("ann", PW);
        List<Fragment> after = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        assertEquals(5, after.size());
        for (Fragment tab : after) {
            // The simple class name labels a failure. No tab object from before may be reused
            // after signing in again.
            assertFalse(tab.getClass().getSimpleName(), before.contains(tab));
        }
    }
}
