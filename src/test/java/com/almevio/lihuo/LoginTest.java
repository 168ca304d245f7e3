/*
 * Drives the SDK's login screens under Robolectric against the test server held by `server`. The
 * screens covered are account, phone code, guest registration, game box and quick login, each
 * ending at the sub-account picker. Each test starts the host, opens LoginActivity, fills fields
 * by resource name and clicks. It then waits on toasts, dialogs or recorded host events before
 * checking WancmsSDKAppService's static fields, the local account database and the server's user
 * records. Failures are made by `failing` on a server path and undone with `serverAnswersAgain`,
 * so a test must restore the path before it expects success again.
 */
package com.almevio.lihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almevio.lihuo.data.SdkData;
import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.db.LocalAccountDb;
import com.selrelor.sdk.domain.TrumpetResult;
import com.selrelor.sdk.ui.LoginActivity;
import com.selrelor.sdk.ui.TrumpetActivity;
import com.selrelor.sdk.ui.UpdateDialog;
import com.selrelor.sdk.view.IdentifyDialog;
import com.wancms.tools.network.Encrypt;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends SdkTestBase {

    @Test
    public void accountLoginReachesHostWithTheChosenSubAccount() {
        // loginNewUser returns the sub-account id that was picked, and the host's user id must
        // equal that id rather than the account name "player01".
        String subAccount = loginNewUser();
        assertTrue(WancmsSDKAppService.loggedIn);
        assertEquals(subAccount, SdkData.getUserInfo().getUserId());
        // The account just used is stored locally as the latest one, which is what the next login
        // prefills and offers in its dropdown.
        assertEquals("player01", LocalAccountDb.getInstance(main).getLatestAccount().username);
        // A finished login starts WancmsSDKAppService, so the next service the application started
        // must be that class.
        assertEquals(WancmsSDKAppService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginGoesOnWhenTheWelcomePopupFails() {
        // The welcome popup path answers 502 with an empty body, and login must still reach the
        // host.
        failing("/sdkapicoupon/Sdkpopup/index", 502, "");
        loginNewUser();
        assertTrue(WancmsSDKAppService.loggedIn);
    }

    @Test
    public void nextLoginUsesTheSavedAccountAndItsDropdown() {
        loginNewUser();
        events.clear();
        // quick login: the last saved account logs in by itself, without the welcome popup again
        LoginActivity login = openLogin();
        // The username field is prefilled from the saved account while quick login runs.
        assertEquals("player01", ((TextView) view(login.ordinaryLoginView.getView(), "et_username")).getText().toString());
        pickSubAccount(toSubAccounts(login), 0);

        // With quick login off, the form waits for input, so the saved-account dropdown can be
        // opened and checked.
        WancmsSDKAppService.quickLoginEnabled = false;
        login = openLogin();
        View form = login.ordinaryLoginView.getView();
        view(form, "iv_userselect").performClick();
        ListView list = view(login.ordinaryLoginView.popupWindow.getContentView(), "lv_pw");
        // Only player01 has logged in, so the popup list holds exactly one saved account.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("player01", ((TextView) view(row, "tv_username")).getText().toString());
        // Choosing the row fills the password from the saved record, not just the name.
        list.performItemClick(row, 0, 0);
        assertEquals("secret01", ((EditText) view(form, "et_password")).getText().toString());
        // Deleting the only saved account leaves no latest account and clears the username field.
        view(row, "ib_delete").performClick();
        assertNull(LocalAccountDb.getInstance(main).getLatestAccount());
        assertEquals("", ((EditText) view(form, "et_username")).getText().toString());
    }

    @Test
    public void phoneAndSmsCodeLoginRegistersTheNumber() {
        startReadyHost();
        LoginActivity login = openLogin();
        // rad3 selects the phone tab; asking for a code with no number is refused at once with a
        // toast, before any request.
        login.radioGroup.check(id("rad3"));
        View form = login.phoneLoginView.getView();
        view(form, "btn_get_identifycode").performClick();
        assertEquals("请输入手机号", toast());
        type(form, "et_phone", "13800138000");
        view(form, "btn_get_identifycode").performClick();
        // Sending the code goes through the server, so the success toast only appears later.
        waitUntil(() -> "获取验证码成功,请查看手机!".equals(toast()));
        // The server keeps every code it sent under a key built from the number, so the test types
        // the real code back.
        type(form, "et_yzm", server.smsCodes.get("13800138000:6"));
        view(form, "iv_agree").performClick();
        view(form, "sumbit").performClick();
        pickSubAccount(toSubAccounts(login), 0);
        // Logging in with an unknown number creates a server user keyed by that number.
        assertEquals("13800138000", server.users.get("13800138000").phone);
    }

    @Test
    public void registeringTheOfferedGuestNameLogsIn() {
        startReadyHost();
        LoginActivity login = openLogin();
        login.radioGroup.check(id("rad4"));
        View form = login.registerView.getRootView();
        // The register tab (rad4) prefills a generated guest name; only its "lh" prefix is fixed,
        // and the failure message shows the name.
        String guest = ((EditText) view(form, "et_username")).getText().toString();
        assertTrue(guest, guest.startsWith("lh"));
        view(form, "iv_agree").performClick();
        view(form, "sumbit").performClick();
        pickSubAccount(toSubAccounts(login), 0);
        assertTrue(server.users.containsKey(guest));
        assertEquals(guest, LocalAccountDb.getInstance(main).getLatestAccount().username);
    }

    @Test
    public void wrongOrEmptyEntriesShowTheirMessages() {
        startReadyHost();
        server.newUser("player01", "secret01");
        LoginActivity login = openLogin();
        View form = login.ordinaryLoginView.getView();
        login.radioGroup.check(id("rad2"));
        view(form, "sumbit").performClick();
        assertEquals("请先同意用户隐私协议", toast());
        // Empty fields are caught on the device, so their toasts are checked at once, while server
        // answers below need waitUntil.
        submitAccount(login, "player01", "");
        assertEquals("请输入密码", toast());
        submitAccount(login, "", "secret01");
        assertEquals("请输入用户名", toast());
        submitAccount(login, "player01", "wrong-pw");
        waitUntil(() -> "密码错误".equals(toast()));
        submitAccount(login, "nobody", "secret01");
        waitUntil(() -> "用户名不存在".equals(toast()));

        // The phone tab has its own agreement box, which must be ticked separately.
        login.radioGroup.check(id("rad3"));
        View phone = login.phoneLoginView.getView();
        view(phone, "iv_agree").performClick();
        type(phone, "et_phone", "13800138000");
        view(phone, "sumbit").performClick();
        assertEquals("请输入手机的验证码", toast());
        // A code the server never sent is refused by the server, not by the form.
        type(phone, "et_yzm", "123456");
        view(phone, "sumbit").performClick();
        waitUntil(() -> "验证码错误".equals(toast()));

        login.radioGroup.check(id("rad4"));
        View register = login.registerView.getRootView();
        view(register, "iv_agree").performClick();
        // Registering a name the server already has is refused.
        type(register, "et_username", "player01");
        view(register, "sumbit").performClick();
        waitUntil(() -> "用户名已存在".equals(toast()));
        // None of the attempts logged in, and exactly one host event was recorded; the assertion
        // message prints the events if that count differs.
        assertFalse(WancmsSDKAppService.loggedIn);
        assertTrue(events.toString(), events.size() == 1);
    }

    @Test
    public void realNameCheckWhenThePlatformAsksForIt() {
        startReadyHost();
        // realNameRequired makes the server ask for the real-name dialog after a correct login.
        server.realNameRequired = true;
        server.newUser("player01", "secret01");
        LoginActivity login = openLogin();
        submitAccount(login, "player01", "secret01");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof IdentifyDialog);
        IdentifyDialog dialog = (IdentifyDialog) ShadowDialog.getLatestDialog();
        // An empty real name is refused in the dialog before any request.
        click(dialog, "btn_in");
        assertEquals("请填写真实姓名", toast());
        type(dialog.getWindow().getDecorView(), "et_username", "张三");
        // This number is refused as invalid, while the next one, differing only in its last digit,
        // gets past that check.
        type(dialog.getWindow().getDecorView(), "et_identify", "110105199003070018");
        click(dialog, "btn_in");
        waitUntil(() -> "身份证号码无效".equals(toast()));
        type(dialog.getWindow().getDecorView(), "et_identify", "110105199003070017");
        // the check fails to reach the platform: the dialog stays for another try
        failing("/sdkapi/user/realname", 502, "");
        click(dialog, "btn_in");
        waitUntil(() -> "服务器内部错误，请您联系客服".equals(toast()));
        // After the 502 the dialog stays open, so the same dialog can retry once the path answers
        // again.
        assertTrue(dialog.isShowing());
        serverAnswersAgain();
        click(dialog, "btn_in");
        pickSubAccount(toSubAccounts(login), 0);
        // The server stores the accepted check on the user, and the service keeps its own
        // real-name type.
        assertEquals("1", server.users.get("player01").nrz);
        assertEquals(1, WancmsSDKAppService.realNameType);
    }

    @Test
    public void anOutdatedClientIsSentToTheUpdate() {
        startReadyHost();
        // A non-null update URL makes the server report the client as outdated during login.
        server.updateUrl = "https://api.sdk.example/download/game.apk";
        server.newUser("player01", "secret01");
        LoginActivity login = openLogin();
        submitAccount(login, "player01", "secret01");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // Confirming the update dialog opens the URL in a view intent, and the player stays logged
        // out.
        click(ShadowDialog.getLatestDialog(), "sure");
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals("https://api.sdk.example/download/game.apk", view.getDataString());
        assertFalse(WancmsSDKAppService.loggedIn);
    }

    @Test
    public void gameBoxLoginUsesTheBoxAppOrItsPage() {
        startReadyHost();
        server.newUser("player01", "secret01");
        LoginActivity login = openLogin();
        // Without the box app installed, jump_box opens the box's web page in a view intent.
        view(login.gameBoxView.getView(), "jump_box").performClick();
        assertEquals("http://api.sdkhost.example/cdcloud2/welcome/box?ag=cps001",
                shadowOf(login).getNextStartedActivity().getDataString());

        PackageInfo box = new PackageInfo();
        box.packageName = "com.lihuoyouxi.gamebox";
        // Once the package is installed, the same button starts the box's quick-login activity for
        // a result instead.
        shadowOf(login.getPackageManager()).installPackage(box);
        view(login.gameBoxView.getView(), "jump_box").performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.lihuoyouxi.gamebox.ui.QuickLoginActivity", request.getComponent().getClassName());
        // The box answers with the name and password encoded with the same Encrypt the SDK uses,
        // under the extras "u" and "p".
        Intent answer = new Intent().putExtra("u", Encrypt.encode("player01")).putExtra("p", Encrypt.encode("secret01"));
        shadowOf(login).receiveResult(request, 9629, answer);
        pickSubAccount(toSubAccounts(login), 0);
    }

    @Test
    public void subAccountsCanBeAddedAndPicked() {
        startReadyHost();
        server.newUser("player01", "secret01");
        LoginActivity login = openLogin();
        submitAccount(login, "player01", "secret01");
        TrumpetActivity trumpet = toSubAccounts(login);
        // A new account gets a first sub-account named "小号1" from the server.
        assertEquals("小号1", trumpet.dataList.get(0).getNickname());

        // A single space counts as an empty nickname, and nine characters exceed the eight
        // allowed; both are refused without a request.
        addSubAccount(trumpet, " ");
        assertEquals("昵称不能为空", toast());
        addSubAccount(trumpet, "abcdefghi");
        assertEquals("昵称长度不能超过8位", toast());
        // A duplicate name is refused by the server, so its toast is awaited; the seven-letter
        // name is then added as the second row.
        addSubAccount(trumpet, "小号1");
        waitUntil(() -> "该昵称已存在".equals(toast()));
        addSubAccount(trumpet, "abcdefg");
        waitUntil(() -> trumpet.dataList.size() == 2);
        assertEquals("abcdefg", ((TextView) view(trumpet.adapter.getView(1, null, trumpet.listView), "lv_trumpet_username")).getText().toString());

        // pickSubAccount returns the chosen sub-account's id, which both the service and SdkData
        // must then carry.
        String second = pickSubAccount(trumpet, 1);
        assertEquals(second, WancmsSDKAppService.userInfo.trumpetusername);
        assertEquals(second, SdkData.getUserInfo().getUserId());
    }

    @Test
    public void subAccountLoginFailures() throws Exception {
        startReadyHost();
        server.newUser("player01", "secret01");
        LoginActivity login = openLogin();
        submitAccount(login, "player01", "secret01");
        TrumpetActivity trumpet = toSubAccounts(login);
        // a sign the platform did not make: the channel backend refuses the login
        Field sign = TrumpetResult.DataBean.class.getDeclaredField("sign");
        sign.setAccessible(true);
        sign.set(trumpet.dataList.get(0), "forged");
        trumpet.listView.performItemClick(null, 0, 0);
        waitUntil(() -> events.contains("login-failed:登录校验失败"));

        // a sub-account the platform no longer has: back to the login screen
        events.clear();
        // Emptying the server's sub-accounts and clearing started activities lets the test find
        // the LoginActivity the refused pick opens.
        server.users.get("player01").trumpets.clear();
        clearStartedActivities();
        trumpet.listView.performItemClick(null, 0, 0);
        waitUntil(() -> "小号不存在".equals(toast()));
        assertTrue(trumpet.isFinishing());
        // The refused pick also clears the service's sub-account name and reports no host event.
        assertEquals("", WancmsSDKAppService.userInfo.trumpetusername);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, LoginActivity.class);
        assertTrue(events.isEmpty());
    }

    /**
     * Opens the add dialog, types the nickname into its only view and confirms. Idling the main
     * looper runs the dialog's local checks, so their toasts can be read at once; answers from the
     * server still need waitUntil in the caller.
     */
    private void addSubAccount(TrumpetActivity trumpet, String nickname) {
        view(trumpet, "trumpet_add").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(nickname);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
