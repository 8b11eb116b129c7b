/*
 * Drives the account flows through the real screens under Robolectric, with a BackendServer
 * started before and stopped after every test. Each test gets to its screen through TestSupport
 * helpers that click views, capture started intents and wait for the asynchronous network work. It
 * then checks the result in two places: on the app side through toasts, finishing activities and
 * visible fragments, and on the server side by querying its accounts over HTTP with ret. The
 * private helpers fill in forms and submit them, check which tab fragment is visible, and count
 * the heartbeat runnables queued on the main looper.
 */
package com.renterel.ble.foloveyou.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.renterel.ble.foloveyou.MainActivity;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.TestSupport;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.service.UploadFileService;
import com.renterel.ble.foloveyou.ui.activity.EditPwdActivity;
import com.renterel.ble.foloveyou.ui.activity.LoginActivity;
import com.renterel.ble.foloveyou.ui.activity.RegisterActivity;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_AI;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Discover;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Mine;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Tab1;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Tab2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.BackendServer;

import static com.renterel.ble.foloveyou.TestSupport.app;
import static com.renterel.ble.foloveyou.TestSupport.awaitStarted;
import static com.renterel.ble.foloveyou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from the login screen or the main screen, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void registerStoresTheAccountAndRefusesTheSameIdAgain() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before performClick.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_registered).performClick();
        // The intent captured from the login screen is reused to build both RegisterActivity
        // instances below.
        Intent intent = awaitStarted(RegisterActivity.class);

        RegisterActivity first = register(intent, "acc1", "secret1");
        // Registration completes asynchronously, and the activity finishing is the sign that it
        // succeeded.
        waitUntil("registered", first::isFinishing);
        TestSupport.assertSentWithoutPasswordInAddress("/mobile_app/reg.php");
        assertEquals(app().getString(R.string.registrationSuccess), ShadowToast.getTextOfLatestToast());
        // A "1" from get_nim_token with these credentials shows the account exists with this
        // password; the same query after the refused second registration shows "other22" did not
        // replace it.
        assertEquals("1", ret("/mobile_app/get_nim_token.php?uid=acc1&password=secret1"));

        // Same id with a different password: it must be refused, so the activity stays open and
        // the cannotRegisterTwice toast shows.
        RegisterActivity second = register(intent, "acc1", "other22");
        waitUntil("refused", () -> app().getString(R.string.cannotRegisterTwice).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        assertEquals("1", ret("/mobile_app/get_nim_token.php?uid=acc1&password=secret1"));
    }

    @Test
    public void loginOpensTheFiveTabsThatTheBottomBarSwitches() throws Exception {
        TestSupport.register("acc2", "secret2");
        MainActivity main = TestSupport.login("acc2", "secret2");
        TestSupport.assertSentWithoutPasswordInAddress("/mobile_app/get_nim_token.php");
        TestSupport.assertSentWithoutPasswordInAddress("/mobile_app/get_offline.php");
        // The five tab fragments are children of the first fragment in MainActivity's manager; all
        // stay attached, and the bottom bar only changes which one is visible.
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        assertEquals(5, tabs.size());
        assertShown(tabs, Home_Fragment_Tab1.class, main, R.id.ll_home);
        // bar and shown are parallel arrays: clicking bar[i] must show shown[i] and select that
        // item. Ending on ll_home checks that switching back to the first tab works too.
        int[] bar = {R.id.ll_category, R.id.ll_ai, R.id.ll_social, R.id.ll_mine, R.id.ll_home};
        Class<?>[] shown = {Home_Fragment_Tab2.class, Home_Fragment_AI.class, Home_Fragment_Discover.class,
                Home_Fragment_Mine.class, Home_Fragment_Tab1.class};
        for (int i = 0; i < bar.length; i++) {
            main.findViewById(bar[i]).performClick();
            // Runs the queued fragment transaction so isVisible reflects the click.
            ShadowLooper.idleMainLooper();
            assertShown(tabs, shown[i], main, bar[i]);
        }
    }

    @Test
    public void aWrongPasswordEndsInLoginFailed() throws Exception {
        TestSupport.register("acc3", "secret3");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_accountNumber)).setText("acc3");
        ((EditText) login.findViewById(R.id.et_enterPassword)).setText("wrong33");
        login.findViewById(R.id.tv_login).performClick();
        // Login starts a service first, and Robolectric only records a started service, so the
        // test waits for the start request and then runs it through the helper.
        waitUntil("the socket service started", () -> shadowOf(app()).peekNextStartedService() != null);
        TestSupport.runStartedServices();
        waitUntil("login failed", () -> app().getString(R.string.loginFailed).equals(ShadowToast.getTextOfLatestToast()));
        // No started activity means the app stayed on the login screen.
        assertNull(TestSupport.nextStartedActivity());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
        TestSupport.register("acc4", "secret4");
        MainActivity main = TestSupport.login("acc4", "secret4");
        // ll_editpwd lives in the mine tab, so that tab is opened first.
        main.findViewById(R.id.ll_mine).performClick();
        main.findViewById(R.id.ll_editpwd).performClick();
        // Robolectric does not launch activities from startActivity, so EditPwdActivity is built
        // from the captured intent.
        EditPwdActivity edit = Robolectric.buildActivity(EditPwdActivity.class, awaitStarted(EditPwdActivity.class)).setup().get();

        changePassword(edit, "wrong44", "newpass4");
        // String.valueOf turns a missing toast into "null" rather than failing; the refusal text
        // only has to start with str_xgsb.
        waitUntil("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(app().getString(R.string.str_xgsb)));
        // After the refused change the old password still logs in.
        assertEquals("1", ret("/mobile_app/get_nim_token.php?uid=acc4&password=secret4"));

        changePassword(edit, "secret4", "newpass4");
        waitUntil("changed", edit::isFinishing);
        TestSupport.assertSentWithoutPasswordInAddress("/mobile_app/modify.php");
        assertEquals(app().getString(R.string.str_xgcg), ShadowToast.getTextOfLatestToast());
        // After a successful change the new password answers "1" and the old one "0".
        assertEquals("1", ret("/mobile_app/get_nim_token.php?uid=acc4&password=newpass4"));
        assertEquals("0", ret("/mobile_app/get_nim_token.php?uid=acc4&password=secret4"));
    }

    @Test
    public void signOutReturnsToTheLoginScreen() throws Exception {
        TestSupport.register("acc5", "secret5");
        MainActivity main = TestSupport.login("acc5", "secret5");
        main.findViewById(R.id.ll_mine).performClick();
        main.findViewById(R.id.ll_signOut).performClick();
        awaitStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteAccountRemovesItFromTheServerAndSignsOut() throws Exception {
        TestSupport.register("acc6", "secret6");
        MainActivity main = TestSupport.login("acc6", "secret6");
        main.findViewById(R.id.ll_mine).performClick();
        main.findViewById(R.id.ll_delete_account).performClick();
        // Deleting asks for confirmation in an alert dialog; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        TestSupport.assertSentWithoutPasswordInAddress("/mobile_app/del_self.php");
        // The old credentials are refused, and registering the same id again answers "1", so the
        // id was freed.
        assertEquals("0", ret("/mobile_app/get_nim_token.php?uid=acc6&password=secret6"));
        assertEquals("1", ret("/mobile_app/reg.php?uid=acc6&password=secret6"));
    }

    @Test
    public void aDroppedSocketLogsInAgainWithOneHeartbeat() throws Exception {
        TestSupport.register("acc7", "secret7");
        TestSupport.login("acc7", "secret7");
        // Stopping the server drops the socket the app opened at login.
        BackendServer.stop();
        Thread.sleep(500); // the listening socket is released once its accept thread wakes
        TestSupport.startServer();
        // acc7 is registered on the restarted server so the automatic re-login has an account to
        // log into.
        TestSupport.register("acc7", "secret7");
        // getuserOnline goes to "0" when a heartbeat finds the socket gone, then back to "1" once
        // the app has logged in again.
        waitUntil("the heartbeat finding the socket gone", () -> "0".equals(UploadFileService.me.getuserOnline()));
        waitUntil("logged in again", () -> "1".equals(UploadFileService.me.getuserOnline()));
        // Exactly one queued heartbeat shows that logging in again did not start a second
        // heartbeat loop beside the first.
        assertEquals(1, pendingHeartbeats());
    }

    /** The heartbeats waiting on the main looper: UploadFileService posts no other runnable there. */
    private static int pendingHeartbeats() {
        // The queue's pending messages form a private linked list read by reflection; holding the
        // queue's lock keeps it from changing while it is walked.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int n = 0;
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                // Runnables posted from UploadFileService are its nested or anonymous classes, so
                // their class names begin with the service's name and "$".
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(UploadFileService.class.getName() + "$")) n++;
            }
        }
        return n;
    }

    /**
     * Builds a new RegisterActivity on each call, fills in id and password and submits; it does
     * not wait, so the caller picks what to wait for.
     */
    private static RegisterActivity register(Intent intent, String uid, String password) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.et_accountNumber)).setText(uid);
        ((EditText) register.findViewById(R.id.et_enterPassword)).setText(password);
        register.findViewById(R.id.tv_registered).performClick();
        return register;
    }

    /**
     * The new password goes into both the new and confirm fields, so only the old-password check
     * can make the change fail.
     */
    private static void changePassword(EditPwdActivity edit, String oldPassword, String newPassword) {
        ((EditText) edit.findViewById(R.id.edit_oldPassword)).setText(oldPassword);
        ((EditText) edit.findViewById(R.id.edit_change_new_ps)).setText(newPassword);
        ((EditText) edit.findViewById(R.id.edit_change_renew_ps)).setText(newPassword);
        edit.findViewById(R.id.btn_change_ps).performClick();
    }

    /**
     * Every tab must be visible exactly when its class is shown, with the class's simple name as
     * the failure message, and the matching bar item must be selected.
     */
    private static void assertShown(List<Fragment> tabs, Class<?> shown, MainActivity main, int barItem) {
        for (Fragment tab : tabs) {
            assertEquals(tab.getClass().getSimpleName(), tab.getClass() == shown, tab.isVisible());
        }
        assertTrue(main.findViewById(barItem).isSelected());
    }

    /** The "ret" that the stand-in backend answers to a request. */
    private static String ret(String pathAndQuery) throws Exception {
        // Opens ServerConfig.BASE plus the path, parses the UTF-8 body as JSON and returns its
        // "ret" string; a body without "ret" throws.
        try (InputStream in = new URL(ServerConfig.BASE + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("ret");
        }
    }}
