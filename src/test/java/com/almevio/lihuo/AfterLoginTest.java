/*
 * Robolectric tests that drive the SDK once a new user has logged in and the host activity has
 * come back to the front, using the server, host, main and helpers from SdkTestBase. They cover
 * dragging and tapping the two float icons, the side panel and the phone binding and account
 * cancellation it opens, logout through the panel's confirmation, and the background service
 * loading balances and ending a minor's session. The exit dialog's buttons are covered too. Steps
 * that wait on network replies poll with waitUntil, while steps that only need posted UI work idle
 * the main looper.
 */
package com.almevio.lihuo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.floatwindow.FloatSpeedView;
import com.selrelor.sdk.floatwindow.FloatView;
import com.selrelor.sdk.floatwindow.FloatWebActivity;
import com.selrelor.sdk.sideview.SideViewHolder;
import com.selrelor.sdk.ui.CancellationActivity;
import com.selrelor.sdk.ui.ChargeActivity;
import com.selrelor.sdk.ui.PhoneBindingActivity;
import com.selrelor.sdk.ui.SignOutDialog;
import com.selrelor.sdk.ui.StopDialog;
import com.selrelor.sdk.ui.TipsDialog;
import com.selrelor.sdk.util.PreferenceStore;
import com.ssy185.app.sdk.GMTBOX;
import com.ssy185.sdk.common.base.inerface.GmtFeature;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

public class AfterLoginTest extends SdkTestBase {

    @Test
    public void floatIconsOpenTheSidePanelAndTheSpeedBox() {
        // Set before login so the logged-in session includes the speed icon checked below.
        server.speedFeatures = 1;
        loggedInHost();
        settle();
        assertEquals(View.VISIBLE, FloatView.floatLayout.getVisibility());
        assertTrue(FloatView.floatLayout.isAttachedToWindow());

        // dragged, the icon follows the finger; let go on the left half, it sticks half out on the left edge
        View icon = FloatView.floatIcon;
        // A MOVE to screen x 200 centres the icon under the finger, so x becomes 200 minus half
        // the measured width, for example 175 for a 50-pixel icon. Releasing at x 10 then gives
        // -25 for that icon.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertEquals(200 - icon.getMeasuredWidth() / 2, FloatView.layoutParams.x);
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
        assertEquals(-icon.getWidth() / 2, FloatView.layoutParams.x);
        // a drag is no tap: letting go opens neither the side panel nor the speed box
        GMTBOX.openedFeatures = null;
        drag(icon);
        drag(FloatSpeedView.floatIcon);
        assertNull(SideViewHolder.instance);
        assertNull(GMTBOX.openedFeatures);

        // A plain click, unlike the drag, opens the speed box with a max speed of 4 and SPEED as
        // the first feature.
        FloatSpeedView.floatIcon.performClick();
        assertEquals(4, GMTBOX.maxSpeed);
        assertEquals(GmtFeature.SPEED, GMTBOX.openedFeatures[0]);

        FloatView.floatIcon.performClick();
        // Lets the work posted by the click run before the dialog and window checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(SideViewHolder.instance.dialog.isShowing());
        // While the panel is open the float icon is off the window. Closing puts it back through
        // the panel's dismiss listener.
        assertFalse(FloatView.floatLayout.isAttachedToWindow());
        assertEquals("player01", ((TextView) view(SideViewHolder.instance.dialog, "side_username")).getText().toString());
        click(SideViewHolder.instance.dialog, "side_close");
        shadowOf(getMainLooper()).idle();
        assertTrue(FloatView.floatLayout.isAttachedToWindow());
        // A pause and resume of the host must leave the icon visible.
        host.pause().resume();
        assertEquals(View.VISIBLE, FloatView.floatLayout.getVisibility());
    }

    @Test
    public void bindingAPhoneFromThePanel() {
        loggedInHost();
        PhoneBindingActivity bind = fromPanel("side_bind_phone", PhoneBindingActivity.class);
        // Validation is checked in order: a missing phone, then a phone that is not 11 digits,
        // then a missing code, each with its own toast.
        view(bind, "btn_game_in").performClick();
        assertEquals("请输入手机号", toast());
        type(bind.getWindow().getDecorView(), "et_username", "1390013");
        view(bind, "btn_get_identifycode").performClick();
        assertEquals("手机号只能由11位数字组成", toast());
        type(bind.getWindow().getDecorView(), "et_username", "13900139000");
        view(bind, "btn_get_identifycode").performClick();
        // The server keeps each sent code keyed by phone plus a suffix, and the code is read back
        // from there instead of arriving by SMS.
        waitUntil(() -> server.smsCodes.containsKey("13900139000:2"));
        view(bind, "btn_game_in").performClick();
        assertEquals("请输入验证码", toast());
        type(bind.getWindow().getDecorView(), "et_yzm", server.smsCodes.get("13900139000:2"));
        type(bind.getWindow().getDecorView(), "et_pwd", "secret01");
        view(bind, "btn_game_in").performClick();
        // Success stores the phone on the server's user record and finishes the activity.
        waitUntil(() -> "手机绑定成功!".equals(toast()));
        assertEquals("13900139000", server.users.get("player01").phone);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void requestingAccountCancellationFromThePanel() {
        loggedInHost();
        CancellationActivity cancel = fromPanel("side_cancellation", CancellationActivity.class);
        view(cancel, "sumbit").performClick();
        assertEquals("请输入密码", toast());
        // The agreement link opens FloatWebActivity on the rule page before any password is
        // checked.
        view(cancel, "web_jump").performClick();
        FloatWebActivity page = next(cancel, FloatWebActivity.class);
        assertEquals("http://api.sdkhost.example/sdkapicoupon/agreement/rule", shadowOf(page.webView).getLastLoadedUrl());
        type(cancel.getWindow().getDecorView(), "psw", "wrong-pw");
        // A wrong password reaches the server and shows its error. Only the right password files
        // the cancellation request and sets result code 200.
        view(cancel, "sumbit").performClick();
        waitUntil(() -> "密码错误".equals(toast()));
        type(cancel.getWindow().getDecorView(), "psw", "secret01");
        view(cancel, "sumbit").performClick();
        waitUntil(() -> "已提交请等待审核".equals(toast()));
        assertTrue(server.users.get("player01").cancelRequested);
        assertEquals(200, shadowOf(cancel).getResultCode());
    }

    @Test
    public void logoutFromThePanelReachesTheHost() {
        loggedInHost();
        FloatView.floatIcon.performClick();
        click(SideViewHolder.instance.dialog, "side_logout");
        // The confirmation is taken as the most recent dialog shown.
        TipsDialog tips = (TipsDialog) ShadowDialog.getLatestDialog();
        click(tips, "sure");
        // Logout completes asynchronously, so the logged-in flag is polled.
        waitUntil(() -> !WancmsSDKAppService.loggedIn);
        assertTrue(events.contains("logout"));
        assertEquals(View.GONE, FloatView.floatLayout.getVisibility());
        // The stored logout record is a JSON string that includes the username.
        assertTrue(PreferenceStore.getInstance(main).getValue("logout_time").contains("\"username\":\"player01\""));
        // what the SDK stores stays in the app's own storage, not on shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), main.getPackageName()).exists());
        // a context whose preferences place is hidden from the SDK still stores and reads
        PreferenceStore.prefs = null;
        // prefs was cleared just before, so this instance is rebuilt from the wrapper context
        // rather than taken from the cache.
        PreferenceStore wrapped = PreferenceStore.getInstance(new ContextWrapper(main));
        wrapped.putValue("key", "value");
        assertEquals("value", wrapped.getValue("key"));
        // Logout also stops WancmsSDKAppService.
        Intent stop = shadowOf(main.getApplication()).getNextStoppedService();
        assertEquals(WancmsSDKAppService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void serviceLoadsBalancesForThePayPageAndEndsAMinorsSession() throws Exception {
        loggedInHost();
        // Balances are set on the server after login, so only the service's own balance request
        // can bring them to the client.
        server.users.get("player01").balances.put("ptb", 50.0);
        server.users.get("player01").balances.put("djq", 3.0);
        server.users.get("player01").balances.put("zyb", 6.0);
        // the first start, from init, carries no login; that service may end before the login comes
        Intent first = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(null, first.getStringExtra("login_success"));
        // The first service is run through and destroyed, so the next started intent is the one
        // sent after login.
        Robolectric.buildService(WancmsSDKAppService.class, first).create().startCommand(0, 1).destroy();
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals("login_success", start.getStringExtra("login_success"));
        WancmsSDKAppService service = Robolectric.buildService(WancmsSDKAppService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        // The balance reply maps ptb 50 to platformCoinBalance 50, djq 3 to voucherBalance 3.0 and
        // zyb 6 to specialCoinBalance 6.
        waitUntil(() -> WancmsSDKAppService.platformCoinBalance == 50);
        assertEquals(3.0, WancmsSDKAppService.voucherBalance, 0);
        assertEquals(6, WancmsSDKAppService.specialCoinBalance);

        ((TextView) view(main, "Wsdk_edit")).setText("1");
        // Charges an amount of 1 through the host's charge button. The pay page and its adapter
        // are built asynchronously, hence the waits.
        clearStartedActivities();
        view(main, "Wsdk_charge").performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ChargeActivity charge = next(main, ChargeActivity.class);
        waitUntil(() -> charge.paymentView.adapter != null);
        ListView list = charge.paymentView.listView;
        // The first payment row shows the platform coin balance loaded above.
        assertEquals("(余额:50.0)", ((TextView) view(list.getAdapter().getView(0, null, list), "tv_balance")).getText().toString());

        // the heartbeat: a minor whose time is used up gets the stop dialog
        server.users.get("player01").nrz = "2";
        // With these user settings the next heartbeat reply must bring up StopDialog and stop the
        // heartbeat.
        server.minorSeconds = 0;
        waitUntil(() -> WancmsSDKAppService.heartbeatRunning);
        // Zeroed so the next beat is not held back by the time of the last one.
        WancmsSDKAppService.lastHeartbeatTime = 0;
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof StopDialog);
        assertFalse(WancmsSDKAppService.heartbeatRunning);

        // back from the background the service is started again
        WsdkManger.getInstance(main).onRestart(main);
        // onRestart starts the service again with login_success within two seconds of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(shadowOf(main.getApplication()).getNextStartedService().getStringExtra("login_success"));
    }

    @Test
    public void exitDialogButtonsAct() {
        loggedInHost();
        // Returns 1 here, and the dialog it shows becomes the latest dialog.
        assertEquals(1, WsdkManger.getInstance(main).showExitDialod(main));
        SignOutDialog dialog = (SignOutDialog) ShadowDialog.getLatestDialog();
        click(dialog, "sign_out_img");
        assertEquals("http://api.gamebox.example/cdcloud2/welcome/box?ag=cps001", shadowOf(main).getNextStartedActivity().getDataString());
        click(dialog, "sign_out_gonglue");
        assertNotNull(shadowOf(main).getNextStartedActivity());
        click(dialog, "sign_out_cancle");
        assertFalse(dialog.isShowing());

        SecurityManager none = System.getSecurityManager();
        // System.exit would end the test JVM, so this SecurityManager turns exit into a
        // SecurityException that carries the status. checkPermission is empty, so every other
        // check passes, including restoring the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(dialog, "sign_out_gameout");
            // Reached only if the button returned without calling System.exit.
            throw new AssertionError("the game did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(none);
        }
        // the logout was sent before the exit
        waitUntil(() -> !WancmsSDKAppService.loggedIn);
    }

    /** Presses the icon, moves it across the screen and lets go there; the finger stays on the icon, which follows it. */
    private static void drag(View icon) {
        // Screen x goes 10, 200, 200 for DOWN, MOVE and UP, with y fixed at 300.
        int[] screenX = {10, 200, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], screenX[i], 300, 0);
            // Shifts only the local coordinates to the icon's centre, while the raw screen
            // position stays at screenX. For a 50-pixel icon at screen x 10 the shift is 25 - 10 =
            // 15, so the local x is 25.
            event.offsetLocation(icon.getWidth() / 2f - screenX[i], icon.getHeight() / 2f - 300);
            icon.dispatchTouchEvent(event);
        }
        // Lets anything posted on release run before the caller checks.
        shadowOf(getMainLooper()).idle();
    }

    /** Logged in, the host comes back to the front (onResume) and shows the float icon. */
    private ActivityController<MainActivity> loggedInHost() {
        loginNewUser();
        return host.pause().resume();
    }

    private <A extends Activity> A fromPanel(String item, Class<A> type) {
        FloatView.floatIcon.performClick();
        // Cleared first so next() finds the activity this item starts, not one started earlier.
        clearStartedActivities();
        click(SideViewHolder.instance.dialog, item);
        return next(main, type);
    }
}
