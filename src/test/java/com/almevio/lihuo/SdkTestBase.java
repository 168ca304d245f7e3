package com.almevio.lihuo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.almevio.lihuo.domain.UserInfo;
import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.WancmsSDKManager;
import com.selrelor.sdk.db.LocalAccountDb;
import com.selrelor.sdk.domain.GameInfo;
import com.selrelor.sdk.floatwindow.FloatSpeedView;
import com.selrelor.sdk.floatwindow.FloatView;
import com.selrelor.sdk.sideview.PopupDialog;
import com.selrelor.sdk.ui.LoginActivity;
import com.selrelor.sdk.ui.TrumpetActivity;
import com.selrelor.sdk.view.ChargePage;
import com.selrelor.sdk.sideview.SideViewHolder;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.UConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformStandIn;

/**
 * Runs the demo host against the platform stand-in: each test is a fresh process (the SDK's
 * static state is cleared) on a fresh server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static PlatformStandIn server;
    protected MainActivity main;
    protected ActivityController<MainActivity> host;
    /** What reached the host's listeners, e.g. "init", "login:t10001", "pay-failed:1". */
    protected final List<String> events = new ArrayList<>();
    /** Paths the platform answers with a failure in this test (see failing). */
    private final List<String> failingPaths = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformStandIn.start();
    }

    @Before
    public void freshProcess() throws Exception {
        server.reset();
        set(WsdkManger.class, "wsdkManger", null);
        set(WancmsSDKManager.class, "instance", null);
        set(WancmsSDKManager.class, "isFirst", true);
        set(WancmsSDKManager.class, "isInstance", false);
        LocalAccountDb.getInstance(RuntimeEnvironment.getApplication()).close();
        set(LocalAccountDb.class, "instance", null);
        set(com.selrelor.sdk.util.LoadingDialog.class, "dialog", null);
        WancmsSDKAppService.userInfo = null;
        WancmsSDKAppService.loggedIn = false;
        WancmsSDKAppService.heartbeatRunning = false;
        WancmsSDKAppService.startCount = 0;
        WancmsSDKAppService.platformCoinBalance = 0;
        WancmsSDKAppService.skipAutoLogin = false;
        WancmsSDKAppService.gameInfo = new GameInfo();
        WancmsSDKAppService.payOrderId = null;
        FloatView.instance = null;
        FloatView.floatLayout = null;
        FloatSpeedView.instance = null;
        FloatSpeedView.floatLayout = null;
        SideViewHolder.instance = null;
        UConstants.ROLE = null;
        ChargePage.channelList = null;
    }

    @After
    public void serverAnswersAgain() {
        for (String path : failingPaths) {
            server.https.removeContext(path);
        }
        failingPaths.clear();
    }

    /** Until serverAnswersAgain (at the latest when the test ends) the platform answers path with this status and body. */
    protected void failing(String path, int status, String body) {
        server.https.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        failingPaths.add(path);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the demo host and puts recording listeners in place of its empty ones. */
    protected ActivityController<MainActivity> startHost() {
        host = Robolectric.buildActivity(MainActivity.class).setup();
        main = host.get();
        WsdkManger sdk = WsdkManger.getInstance(main);
        sdk.setInitLinstener(new WsdkManger.InitLinstener() {
            public void onSuccess() { events.add("init"); }
            public void onFailed() { events.add("init-failed"); }
        });
        sdk.setLoginLinstener(new WsdkManger.LoginLinstener() {
            public void onSuccess(UserInfo userInfo) { events.add("login:" + userInfo.getUserId()); }
            public void onFailed(String failMsg) { events.add("login-failed:" + failMsg); }
        });
        sdk.setLoginOutLinstener(new WsdkManger.LoginOutLinstener() {
            public void onSuccess() { events.add("logout"); }
            public void onFailed() { events.add("logout-failed"); }
        });
        sdk.setPayLinstener(new WsdkManger.PayLinstener() {
            public void onSuccess(String order) { events.add("paid:" + order); }
            public void onCancel(String order) { events.add("pay-cancel:" + order); }
            public void onFailed(String order) { events.add("pay-failed:" + order); }
        });
        return host;
    }

    /** Starts the host and agrees to the privacy dialog, so that the SDK is ready. */
    protected void startReadyHost() {
        startHost();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        click(ShadowDialog.getLatestDialog(), "privacy_agree");
        waitUntil(() -> events.contains("init"));
    }

    /** Taps the host's login button and returns the login screen it opens. */
    protected LoginActivity openLogin() {
        clearStartedActivities();
        view(main, "Wsd_login").performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        LoginActivity login = next(main, LoginActivity.class);
        settle();
        return login;
    }

    /** Logs in by account and password on the account tab of an open login screen. */
    protected void submitAccount(LoginActivity login, String username, String password) {
        login.radioGroup.check(id("rad2"));
        View form = login.ordinaryLoginView.getView();
        type(form, "et_username", username);
        type(form, "et_password", password);
        if (!login.ordinaryLoginView.agreed) {
            view(form, "iv_agree").performClick();
        }
        view(form, "sumbit").performClick();
    }

    /** After a good login: closes the welcome popup if the platform sent one, and opens the sub-account page. */
    protected TrumpetActivity toSubAccounts(LoginActivity login) {
        waitUntil(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof PopupDialog);
        if (!login.isFinishing()) {
            click(ShadowDialog.getLatestDialog(), "popup_close");
            waitUntil(login::isFinishing);
        }
        TrumpetActivity trumpet = next(login, TrumpetActivity.class);
        waitUntil(() -> trumpet.dataList.size() > 0);
        return trumpet;
    }

    /** Picks a sub-account and waits for the host's login listener. */
    protected String pickSubAccount(TrumpetActivity trumpet, int row) {
        String username = trumpet.dataList.get(row).getUsername();
        trumpet.listView.performItemClick(null, row, row);
        waitUntil(() -> events.contains("login:" + username));
        return username;
    }

    /** A ready host logged in as a new platform user on its first sub-account. */
    protected String loginNewUser() {
        startReadyHost();
        return loginUser();
    }

    /** The ready host logs in as a new platform user on its first sub-account. */
    protected String loginUser() {
        server.newUser("player01", "secret01");
        LoginActivity login = openLogin();
        submitAccount(login, "player01", "secret01");
        return pickSubAccount(toSubAccounts(login), 0);
    }

    /** Lets background requests finish and the main looper run, its clock moving on. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; events " + events + ", toast " + ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void settle() {
        long end = System.currentTimeMillis() + 600;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected static int id(String name) {
        return MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
    }

    protected static <V extends View> V view(Activity activity, String name) {
        return activity.findViewById(id(name));
    }

    protected static <V extends View> V view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    protected static <V extends View> V view(View root, String name) {
        return root.findViewById(id(name));
    }

    protected static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
    }

    protected static void type(View root, String name, String text) {
        ((EditText) view(root, name)).setText(text);
    }

    /** The activity the given one started last, created and shown. */
    protected static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected void clearStartedActivities() {
        while (shadowOf(main).getNextStartedActivity() != null) {
            shadowOf(main).getNextStartedActivityForResult();
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
