/*
 * Robolectric tests that start screens and a custom view directly and check what each shows: help
 * text loaded while a local test server runs, the image viewer's page label, a title icon, the
 * three-tab home fragment and its shared instance, a text list and the auto-rolling banner. Each
 * test builds its own host, often a bare AppCompatActivity. Tests share state only through
 * Home_Fragment_Main's static field, which one test clears before it starts. Work posted to the
 * main looper runs only when a test idles it through shadowOf(Looper.getMainLooper()), so those
 * idle calls come before the asserts that depend on that work.
 */
package com.renterel.ble.foloveyou.screens;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.TestSupport;
import com.renterel.ble.foloveyou.adapter.A_ModelAdapter;
import com.renterel.ble.foloveyou.bean.BannerInfo;
import com.renterel.ble.foloveyou.ui.activity.A_ModelCode;
import com.renterel.ble.foloveyou.ui.activity.BigImage_CommActitivty;
import com.renterel.ble.foloveyou.ui.activity.InstructionsActivity;
import com.renterel.ble.foloveyou.ui.activity.SelectShakeActivity;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Main;
import com.renterel.ble.foloveyou.ui.view.AutoRollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens from other versions of the app that nothing starts: each opens and does its work when started. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void instructionsShowTheServersHelpText() throws Exception {
        // The server is stopped in the finally block, so a failed wait or assertion does not leave
        // it running for later tests.
        TestSupport.startServer();
        try {
            InstructionsActivity activity = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
            TextView help = activity.findViewById(R.id.btn_help_sm);
            // The text is not there yet when setup returns, so the test waits for it to become
            // non-empty before checking how it begins.
            TestSupport.waitUntil("the help text", () -> help.getText().length() > 0);
            assertTrue(help.getText().toString().startsWith("Turn the device on"));
        } finally {
            TestSupport.stopServer();
        }
    }

    @Test
    public void bigImageOpensAtTheGivenPageAndCountsPages() {
        // Three copies of one drawable id with currentIndex 1 (zero-based) should open on the
        // second page and show "2/3", that is, index plus one over the list size; moving to item 2
        // then gives "3/3".
        Intent intent = new Intent(TestSupport.app(), BigImage_CommActitivty.class)
                .putExtra("imgs", new ArrayList<Object>(Arrays.asList(R.drawable.ico_default_img_fang, R.drawable.ico_default_img_fang, R.drawable.ico_default_img_fang)))
                .putExtra("currentIndex", 1);
        BigImage_CommActitivty activity = Robolectric.buildActivity(BigImage_CommActitivty.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TextView page = activity.findViewById(R.id.tv_page);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", page.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", page.getText().toString());
    }

    @Test
    public void selectShakeShowsTheDisconnectedIcon() {
        SelectShakeActivity activity = Robolectric.buildActivity(SelectShakeActivity.class).setup().get();
        // Runs up to 300 ms of delayed work queued during setup before the title icon is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ImageView icon = activity.findViewById(R.id.public_title_right_img);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // getCreatedFromResId tells which drawable resource the icon was built from.
        assertEquals(R.drawable.connection1, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homeMainShowsDesignerRecommendedAndGoodsPages() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment before the next line runs, and the idle that follows
        // runs work the fragment posted, such as filling its tabs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, Home_Fragment_Main.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = host.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("设计师", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_text)).getText().toString());
        assertTrue(tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_text).isSelected());
        tabs.getTabAt(2).select();
        assertTrue(tabs.getTabAt(2).getCustomView().findViewById(R.id.tv_text).isSelected());
        ViewPager pager = host.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        // A page whose strip has no adapter is recorded as -1, and a page the pager never created
        // stays 0, so either case fails the comparison below.
        int[] labels = new int[3];
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView strip = pager.getChildAt(i).findViewById(R.id.recyclerview);
            labels[i] = strip.getAdapter() == null ? -1 : strip.getAdapter().getItemCount();
        }
        // designer and recommended pages: five style labels each; goods page: eight categories
        assertEquals("[5, 5, 8]", Arrays.toString(labels));
    }

    @Test
    public void homeMainMakesItsThreePagesOnceWhenItsViewIsMadeAgain() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Home_Fragment_Main main = new Home_Fragment_Main();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, main).commitNow();
        // Detaching and attaching again destroys and rebuilds the fragment's view but keeps the
        // same instance; the asserts then require three tabs and three pages, not six.
        host.getSupportFragmentManager().beginTransaction().detach(main).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(main).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((TabLayout) host.findViewById(R.id.tabs)).getTabCount());
        assertEquals(3, ((ViewPager) host.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void homeMainIsMadeAnewForANewActivity() {
        // A new process starts without the shared instance.
        ReflectionHelpers.setStaticField(Home_Fragment_Main.class, "fragment", null);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        Home_Fragment_Main first = Home_Fragment_Main.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        // Once the host is destroyed, newInstance must return a different fragment, not the one
        // bound to the dead activity.
        host.pause().stop().destroy();
        assertNotSame(first, Home_Fragment_Main.newInstance());
    }

    @Test
    public void modelListShowsEachItemsText() {
        A_ModelCode activity = Robolectric.buildActivity(A_ModelCode.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ((A_ModelAdapter) list.getAdapter()).setData(Arrays.<Object>asList("first", "second"));
        // Measuring and laying out the list gives it a size, so it creates view holders; without
        // this, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("second", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_text)).getText().toString());
    }

    private static BannerInfo banner(String url) {
        BannerInfo banner = new BannerInfo();
        banner.iconUrl = url;
        return banner;
    }

    @Test
    public void autoRollBannerHoldsOneLayoutAndKeepsTheCallersList() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AutoRollViewPager banners = new AutoRollViewPager(host);
        // A newly built banner holds exactly one child, its inflated layout.
        assertEquals(1, banners.getChildCount());
        List<BannerInfo> one = new ArrayList<>(Arrays.asList(banner("a")));
        // Setting the same list twice must leave the caller's list at one item and the pager at
        // one page, so setItems must not add to the list it is given.
        banners.setItems(one);
        banners.setItems(one);
        assertEquals(1, one.size());
        assertEquals(1, ((ViewPager) banners.findViewById(R.id.arl_view_pager)).getAdapter().getCount());
    }

    @Test
    public void autoRollBannerStopsRollingWhenItsScreenCloses() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AutoRollViewPager banners = new AutoRollViewPager(host.get());
        // Putting the banner in the host's content makes it part of the screen whose closing is
        // tested below.
        host.get().setContentView(banners);
        banners.setItems(Arrays.asList(banner("a"), banner("b")));
        banners.setAllowAutoRoll(true);
        ViewPager pager = banners.findViewById(R.id.arl_view_pager);
        // Just over three seconds of main-looper time is expected to move the pager to item 2;
        // after the host is destroyed, the same span must leave it there, which shows that rolling
        // has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, pager.getCurrentItem());
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, pager.getCurrentItem());
    }
}
