/*
 * Runs the SDK's payment flow from the host's charge button through ChargeActivity to each
 * channel's pay page, checking prices, coupons, balances and how each order ends. openPayPage
 * types an amount into the host, opens ChargeActivity and waits for the channel list. choose then
 * selects a row by its position in server.channels, so row numbers in the tests follow that
 * array's order. Pages started for a result are built by hand with Robolectric, and their orders
 * are found in server.orders through WancmsSDKAppService.payOrderId. Endings are read from host
 * events such as "paid:1" and "pay-failed:1", while the server's discount, balances and orders are
 * set directly to steer each case.
 */
package com.almevio.lihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.WancmsSDKManager;
import com.selrelor.sdk.dialog.PayDialog;
import com.selrelor.sdk.ui.AilipayActivity;
import com.selrelor.sdk.ui.BaseDialog;
import com.selrelor.sdk.ui.ChargeActivity;
import com.selrelor.sdk.ui.DeductionFragment;
import com.selrelor.sdk.ui.HaiBeiWebPayActivity;
import com.selrelor.sdk.ui.JZWebPayActivity;
import com.selrelor.sdk.ui.WXH5PayActivity;
import com.selrelor.sdk.ui.ZeroPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.function.Supplier;

import standin.PlatformStandIn;

public class PayTest extends SdkTestBase {

    @Test
    public void payPageListsChannelsWithComputedPricesAndCoupons() {
        loginNewUser();
        ChargeActivity charge = openPayPage("10");
        // The list shows one row per channel the server offers.
        assertEquals(server.channels.length, charge.paymentView.listView.getAdapter().getCount());
        // the first row, platform coins, is priced in coins from the start
        assertEquals("80.0平台币", text(charge, "values"));
        assertEquals("(8.0折)", text(charge, "discount"));
        choose(charge, 2);
        assertEquals("8.00元", text(charge, "values"));

        choose(charge, 5);
        assertEquals("80.0专用币", text(charge, "values"));
        // Tapping the coupon row shows DeductionFragment, which loads the user's two coupons from
        // the server.
        view(charge, "charge_rl_deduction").performClick();
        charge.getSupportFragmentManager().executePendingTransactions();
        DeductionFragment coupons = (DeductionFragment) charge.getSupportFragmentManager()
                .findFragmentByTag(DeductionFragment.class.getName());
        waitUntil(() -> coupons.getDeductions().size() == 2);
        ListView list = view(coupons.getDialog(), "fragment_deduction_listview");
        // the 5 yuan coupon needs 30 yuan: picking it does nothing
        list.performItemClick(null, 1, 1);
        assertEquals("请选择抵扣券", text(charge, "tv_deduction"));
        // The 2 yuan coupon comes off before the discount: (10 − 2) × 0.8 × 10 = 64 special coins.
        list.performItemClick(null, 0, 0);
        assertEquals("64.0专用币", text(charge, "values"));
        assertEquals("2.0元抵扣券", text(charge, "tv_deduction"));

        // 1.1 yuan at full price is 11 special coins, not one more
        server.discount = 1;
        charge = openPayPage("1.1");
        choose(charge, 5);
        assertEquals("11.0专用币", text(charge, "values"));
    }

    @Test
    public void balanceChannelsEndUnpaidUntilTheBalanceCovers() {
        loginNewUser();
        // Rows 0, 1, 4 and 5 pay from balances the new user does not have; each ends failed, and
        // the last shows this toast.
        payFails(0, 1, 4, 5);
        assertEquals("余额不足", toast());

        ChargeActivity charge = openPayPage("1");
        // The welfare coin row is refused on the device when the service knows no balance, so the
        // toast and the closing page need no wait.
        choose(charge, 3);
        view(charge, "btn_pay").performClick();
        assertEquals("福利币不足.", toast());
        assertTrue(charge.isFinishing());

        // test code tops up the platform coins: 1 yuan at 0.8 is 8 coins
        server.users.get("player01").balances.put("ptb", 100.0);
        charge = openPayPage("1");
        choose(charge, 0);
        view(charge, "btn_pay").performClick();
        waitUntil(() -> events.contains("paid:1"));
        assertEquals(92.0, server.users.get("player01").balances.get("ptb"), 0.001);
    }

    @Test
    public void balancePaymentsWhoseRequestFailsEndAsFailed() {
        loginNewUser();
        failing("/sdkapi/pay/coin", 502, "");
        // a welfare coin balance the service loaded, so that its request is sent
        WancmsSDKAppService.welfareCoinBalance = 100;
        payFails(0, 1, 3, 4);
    }

    @Test
    public void aTapThatCannotPayLeavesThePayButtonUsable() {
        loginNewUser();
        // a channel this page has no payment for
        String[] last = server.channels[9];
        server.channels[9] = new String[]{"12", "微信"};
        ChargeActivity charge;
        try {
            charge = openPayPage("6");
        } finally {
            server.channels[9] = last;
        }
        choose(charge, 9);
        view(charge, "btn_pay").performClick();
        // The tap starts no pay page, and the button must become clickable again for another
        // channel.
        assertEquals(null, shadowOf(charge).getNextStartedActivity());
        assertTrue(view(charge, "btn_pay").isClickable());

        // no channel list has come
        failing("/sdkapi/pay/channels", 502, "");
        charge = openPayPage("6");
        view(charge, "btn_pay").performClick();
        assertTrue(view(charge, "btn_pay").isClickable());
    }

    @Test
    public void webChannelIsConfirmedByPollingTheOrder() {
        loginNewUser();
        ChargeActivity charge = openPayPage("6");
        choose(charge, 8);
        view(charge, "btn_pay").performClick();
        ShadowActivity.IntentForResult request = shadowOf(charge).getNextStartedActivityForResult();
        // The web channel starts its page for result code 200 with a type extra telling the page
        // which cashier to use.
        assertEquals(200, request.requestCode);
        assertEquals("zfb", request.intent.getStringExtra("type"));
        JZWebPayActivity web = Robolectric.buildActivity(JZWebPayActivity.class, request.intent).setup().get();
        // The pay page creates its order after it starts, so the test waits for the service to
        // hold the order id.
        waitUntil(() -> WancmsSDKAppService.payOrderId != null);
        PlatformStandIn.Order order = server.orders.get(WancmsSDKAppService.payOrderId);
        // 6 yuan at the 0.8 discount makes an order of 4.8.
        assertEquals(4.8, order.amount, 0.001);
        assertEquals(PlatformStandIn.HOST + "/sdkapi/pay/cashier?orderid=" + order.id, shadowOf(web.webView).getLastLoadedUrl());

        view(web, "tv_back").performClick();
        assertTrue(web.isFinishing());
        // Result code 300 is passed back as the page would, and the dialog then asks whether
        // payment finished.
        shadowOf(charge).receiveResult(request.intent, 300, null);
        BaseDialog confirm = (BaseDialog) ShadowDialog.getLatestDialog();
        // Cancelling on an unpaid order ends the payment failed with the "未完成支付" toast.
        click(confirm, "tv_cancel");
        waitUntil(() -> events.contains("pay-failed:1"));
        assertEquals("未完成支付", toast());

        // test code marks the next order paid at the platform
        charge = openPayPage("6");
        choose(charge, 8);
        view(charge, "btn_pay").performClick();
        request = shadowOf(charge).getNextStartedActivityForResult();
        // Clearing the id first makes the wait below see the new order instead of the one from the
        // first round.
        WancmsSDKAppService.payOrderId = null;
        Robolectric.buildActivity(JZWebPayActivity.class, request.intent).setup();
        waitUntil(() -> WancmsSDKAppService.payOrderId != null);
        // With the order marked paid, confirming the dialog makes the SDK find it settled and
        // report paid.
        server.orders.get(WancmsSDKAppService.payOrderId).paid = true;
        shadowOf(charge).receiveResult(request.intent, 300, null);
        click(ShadowDialog.getLatestDialog(), "tv_confirm");
        waitUntil(() -> events.contains("paid:1"));
    }

    @Test
    public void alipayEndsUnpaid() {
        loginNewUser();
        ChargeActivity charge = openPayPage("6");
        choose(charge, 2);
        // The pay tap runs under a German default locale, so any amount formatted there gets a
        // decimal comma, and the order must still be created.
        withDecimalComma(() -> view(charge, "btn_pay").performClick());
        ShadowActivity.IntentForResult request = shadowOf(charge).getNextStartedActivityForResult();
        AilipayActivity alipay = Robolectric.buildActivity(AilipayActivity.class, request.intent).setup().get();
        waitUntil(() -> events.contains("pay-failed:1"));
        // The page ends with result code 9, and the server records the order's way as "haibeifu".
        assertEquals(9, shadowOf(alipay).getResultCode());
        assertEquals("haibeifu", server.orders.values().iterator().next().way);
    }

    @Test
    public void otherWebChannelsStartTheirPayPages() {
        loginNewUser();
        // Each entry holds the row, the page class expected to start and the type extra it should
        // carry, null when none is set.
        Object[][] channels = {{6, JZWebPayActivity.class, null}, {7, WXH5PayActivity.class, null},
                {9, JZWebPayActivity.class, "wx"}};
        for (Object[] channel : channels) {
            ChargeActivity charge = openPayPage("6");
            choose(charge, (Integer) channel[0]);
            view(charge, "btn_pay").performClick();
            ShadowActivity.IntentForResult request = shadowOf(charge).getNextStartedActivityForResult();
            assertEquals(((Class<?>) channel[1]).getName(), request.intent.getComponent().getClassName());
            assertEquals(channel[2], request.intent.getStringExtra("type"));
            // Building each page must add exactly one order to the server, counted from before the
            // page starts.
            int orders = server.orders.size();
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) channel[1], request.intent).setup().get();
            waitUntil(() -> server.orders.size() == orders + 1);
            WebView web = view(page, "wv_content");
            waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("/sdkapi/pay/cashier?orderid="));
            // a key other than back leaves the pay page open
            page.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertFalse(page.isFinishing());
        }
        // WeChat H5 polls the order it made
        assertTrue(server.orders.containsKey(WancmsSDKAppService.payOrderId));
    }

    @Test
    public void aFreeOrderIsSettledWithoutPayment() {
        loginNewUser();
        // A zero discount makes the order free, so the pay tap starts ZeroPayActivity for result
        // code 400.
        server.discount = 0;
        ChargeActivity charge = openPayPage("1");
        choose(charge, 2);
        view(charge, "btn_pay").performClick();
        ShadowActivity.IntentForResult request = shadowOf(charge).getNextStartedActivityForResult();
        assertEquals(400, request.requestCode);
        // The free page runs under the comma locale as well, ends with result code 11 and reports
        // the order paid.
        ZeroPayActivity zero = withDecimalComma(() -> Robolectric.buildActivity(ZeroPayActivity.class, request.intent).setup().get());
        waitUntil(() -> events.contains("paid:1"));
        assertEquals(11, shadowOf(zero).getResultCode());
    }

    @Test
    public void refusedOrdersAndLetterAmountsReachNoPayPage() {
        startReadyHost();
        ((EditText) view(main, "Wsdk_edit")).setText("6");
        view(main, "Wsdk_charge").performClick();
        waitUntil(() -> events.contains("pay-failed:1"));
        assertEquals("请先登录", toast());

        loginUser();
        ((EditText) view(main, "Wsdk_edit")).setText("abc");
        view(main, "Wsdk_charge").performClick();
        waitUntil(() -> "请输入金额,金额为数字".equals(toast()));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // the channel backend answers with an error page: the host hears that the order failed
        failing("/lihuo/order", 200, "<html>bad gateway</html>");
        ((EditText) view(main, "Wsdk_edit")).setText("6");
        view(main, "Wsdk_charge").performClick();
        // The error page makes a second pay-failed event, counted apart from the one before login.
        waitUntil(() -> events.stream().filter("pay-failed:1"::equals).count() == 2);
    }

    @Test
    public void pagesNoChannelOpensStillWork() {
        loginNewUser();
        // HaiBeiWebPayActivity is opened directly with the extras it reads, and it creates an
        // order whose way is "haibei".
        Intent intent = new Intent(main, HaiBeiWebPayActivity.class).putExtra("payid", "15").putExtra("price", 3.0)
                .putExtra("username", "player01");
        HaiBeiWebPayActivity haiBei = Robolectric.buildActivity(HaiBeiWebPayActivity.class, intent).setup().get();
        waitUntil(() -> shadowOf(haiBei.webView).getLastLoadedUrl() != null);
        assertEquals("haibei", server.orders.values().iterator().next().way);
        // other keys leave the page open; back first goes back within the page
        haiBei.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(haiBei.isFinishing());
        // Two history entries let the first back key call goBack once and keep the page, while the
        // second back finishes it with result 300.
        shadowOf(haiBei.webView).pushEntryToHistory(shadowOf(haiBei.webView).getLastLoadedUrl());
        shadowOf(haiBei.webView).pushEntryToHistory(PlatformStandIn.HOST + "/sdkapi/pay/cashier?step=2");
        haiBei.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(haiBei.isFinishing());
        assertEquals(1, shadowOf(haiBei.webView).getGoBackInvocations());
        haiBei.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(haiBei.isFinishing());
        assertEquals(300, shadowOf(haiBei).getResultCode());

        // PayDialog reads its channel, amount and description from static fields, so they are set
        // before showPayDialog.
        PayDialog.channelName = "平台币";
        PayDialog.payMoney = 8;
        PayDialog.productDesc = "商品";
        WancmsSDKManager.getInstance(main, null).showPayDialog();
        PayDialog dialog = (PayDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付方式：平台币", ((TextView) view(dialog, "pay_dialog_channel")).getText().toString());
        click(dialog, "pay_dialog_close");
        assertFalse(dialog.isShowing());
    }

    /**
     * Clearing started activities first makes next() find this ChargeActivity. Waiting for the
     * payment adapter and then settling lets the channel list and prices load before the caller
     * reads them.
     */
    private ChargeActivity openPayPage(String amount) {
        clearStartedActivities();
        ((EditText) view(main, "Wsdk_edit")).setText(amount);
        view(main, "Wsdk_charge").performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ChargeActivity charge = next(main, ChargeActivity.class);
        waitUntil(() -> charge.paymentView.adapter != null);
        settle();
        return charge;
    }

    /** Pays 1 yuan on each row in turn: each payment ends failed, its loading dialog shut and its page closed. */
    private void payFails(int... rows) {
        for (int row : rows) {
            // The target is one more failure than already recorded, so failures from earlier rows
            // cannot end the wait early.
            long failures = events.stream().filter("pay-failed:1"::equals).count() + 1;
            ChargeActivity charge = openPayPage("1");
            choose(charge, row);
            view(charge, "btn_pay").performClick();
            waitUntil(() -> events.stream().filter("pay-failed:1"::equals).count() == failures);
            // Each failure must also close the loading dialog and the pay page, not only report
            // the event.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(charge.isFinishing());
        }
    }

    /** Runs the step where the device's number format writes a decimal comma. */
    private static <T> T withDecimalComma(Supplier<T> step) {
        // The old default is put back in finally, so later steps and tests keep their locale even
        // if the step throws.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            return step.get();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static void choose(ChargeActivity charge, int row) {
        ListView list = charge.paymentView.listView;
        // The row number is passed as the clicked view's index, its position and its id, and
        // getChildAt only counts rows that have been laid out.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }
}
