/*
 * Shows a payment page for one in-game purchase, lets the player pick a pay channel and a coupon,
 * and starts the matching pay helper or a result poll. The constructor inflates the layout, wires
 * the click handlers, starts loading channels in the background and then reads the order fields
 * from the activity's Intent. Prices are recomputed into payPrice each time the channel or coupon
 * changes, in yuan or in coins depending on the selected channel id. The pay tap writes order
 * extras back onto the same Intent that the helpers read. Results come back through onPayResult,
 * which reports to ChargeActivity.listener and finishes the activity.
 */
package com.selrelor.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.domain.ChannelMessage;
import com.selrelor.sdk.domain.DeductionInfo;
import com.selrelor.sdk.domain.PaymentCallbackInfo;
import com.selrelor.sdk.domain.PaymentErrorMsg;
import com.selrelor.sdk.domain.Result;
import com.selrelor.sdk.domain.SetOnSelectDeduction;
import com.selrelor.sdk.dialog.PayDialog;
import com.selrelor.sdk.ui.AlipayPayHelper;
import com.selrelor.sdk.ui.BaseDialog;
import com.selrelor.sdk.ui.ChargeActivity;
import com.selrelor.sdk.ui.ChargeHelper;
import com.selrelor.sdk.ui.DeductionFragment;
import com.selrelor.sdk.ui.JinZhuPayFragment;
import com.selrelor.sdk.ui.PlatformCoinChargeHelper;
import com.selrelor.sdk.ui.VoucherChargeFragment;
import com.selrelor.sdk.ui.WebPayHelper;
import com.selrelor.sdk.ui.WelfareCoinPayHelper;
import com.selrelor.sdk.ui.WxH5PayHelper;
import com.selrelor.sdk.ui.ZeroPayActivity;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.ResultCallback;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.util.SdkUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

public class ChargePage extends BaseInflatedView implements SetOnSelectDeduction {
    /**
     * Static, so the list is shared by every ChargePage and stays null until the first channel
     * load completes; the pay click and the adapter both check for that.
     */
    public static List<ChannelMessage> channelList; // 支付渠道列表
    public static boolean chargeSucceeded = false;

    // 控制横竖屏
    public boolean portrait = false;
    public Context context;

    public ListView listView;
    public RelativeLayout deductionLayout;

    public String roleId;
    public String serverId;
    public double money;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;
    /**
     * Multiplier on the coupon-reduced price, read from the Intent; 1.0 means no discount and 0.5
     * shows as "(5.0折)".
     */
    public double discount = 1.0;
    /**
     * Holds yuan for most channels but a whole coin count after refreshPingtaiPrice or
     * refreshZhuanyongPrice, and the pay click and onPayResult use it as is in both cases.
     */
    public double payPrice = 0.00;   // 应支付的金额
    public FragmentActivity activity;
    /**
     * Stays "0" until getDeduction stores the chosen coupon's id; it is passed on as the "cid"
     * extra.
     */
    public String couponId = "0";
    public double couponMoney = 0.00;
    public String separator = " ";
    public ChannelAdapter adapter;
    /**
     * Index into channelList and also the list row of the selected channel; row 0 starts selected,
     * matching the check icon set in getView.
     */
    public int selectedIndex = 0;
    public String orderId;
    public DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    /**
     * Set once by startPolling and reposted by the poll callback; nothing in this class sets it
     * back to null, so later startPolling calls on the same page post nothing.
     */
    public Runnable pollTask;

    public InputMethodManager inputMethodManager;

    // ui
    public TextView fanliText;
    public TextView priceText;
    public TextView nameText;
    public TextView valuesText;
    public TextView discountText;
    public TextView deductionText;
    public Button payButton;
    public ImageView clearButton;

    public DeductionInfo deductionInfo;

    /**
     * Counts unsuccessful poll answers across the whole page, not per poll.
     */
    public int retryCount = 0;

    /**
     * Bound to the main looper, so the poll task and its delayed repeats run on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The order matters: loadChannels only starts a background task, so the views found below
     * exist before its onPostExecute fills the list and prices, and loadIntentData runs last
     * because it writes into those views.
     */
    public ChargePage(final FragmentActivity activity) {
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activity = activity;
        // The application context is kept for resource lookups and inflation, while the activity
        // itself is used for the window, the Intent and dialogs.
        this.context = activity.getApplicationContext();
        // Read once here; the orientation is not re-read later.
        portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(MResource.getIdByName(context, "layout", "ttw_charge"), null);
        listView = (ListView) rootView.findViewById(MResource.getIdByName(context, "id", "lv_pay"));
        deductionLayout = (RelativeLayout) rootView.findViewById(MResource.getIdByName(context, "id", "charge_rl_deduction"));
        loadChannels(activity);
        fanliText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "charge_text_fanli"));
        fanliText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 6);
                SdkUtils.openGameBox(getContext(ChargePage.this), bundle);
            }
        });
        priceText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "price"));
        // Strikes through the original price so it reads as the pre-discount amount next to
        // valuesText.
        priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        nameText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "PropName"));
        valuesText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "values"));
        discountText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "discount"));
        clearButton = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "clear"));
        payButton = (Button) rootView.findViewById(MResource.getIdByName(context, "id", "btn_pay"));
        deductionText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "tv_deduction"));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the channel list has come there is nothing to pay with.
                if (channelList == null) {
                    return;
                }
                // A fresh order id is made on every tap, so a retried tap is sent as a new order.
                setOrderId(ChargePage.this, getGeneratedOrderId(ChargePage.this));
                WancmsSDKAppService.errorCount = 0;
                // The button stays unclickable after a tap for the handled channels; only the
                // default branch below turns it back on.
                getPayButton(ChargePage.this).setClickable(false);
                // This is the activity's own Intent, not a copy, so the extras written here are
                // what the helpers see when they call readIntent or init with the activity.
                Intent msgIntent = activity.getIntent();
                msgIntent.putExtra("roleid", getRoleId(ChargePage.this));
                msgIntent.putExtra("serverid", getServerId(ChargePage.this));
                msgIntent.putExtra("money", getMoney(ChargePage.this));
                msgIntent.putExtra("paymoney", getPayMoney(ChargePage.this));
                msgIntent.putExtra("cid", getCouponId(ChargePage.this));
                msgIntent.putExtra("orderId", getOrderId(ChargePage.this));
                // 传递设置弹窗所需参数
                PayDialog.channelName = channelList.get(getSelectedIndex(ChargePage.this)).channelDes;
                PayDialog.payMoney = getPayMoney(ChargePage.this);
                PayDialog.productDesc = getProductDesc(ChargePage.this);
                // A price under 0.001 counts as free; this is reached when the coupon covers the
                // whole price, since refreshPriceYuan floors the result at 0.
                if (getPayMoney(ChargePage.this) - 0.00 < 0.001) {
                    Intent intent1 = new Intent(getContext(ChargePage.this), ZeroPayActivity.class);
                    intent1.putExtra("discount", getDiscount(ChargePage.this));
                    intent1.putExtra("roleid", getRoleId(ChargePage.this));
                    intent1.putExtra("money", getMoney(ChargePage.this));
                    intent1.putExtra("serverid", getServerId(ChargePage.this));
                    intent1.putExtra("productname", getProductName(ChargePage.this));
                    intent1.putExtra("productdesc", getProductDesc(ChargePage.this));
                    intent1.putExtra("fcallbackurl", "");
                    intent1.putExtra("attach", getAttach(ChargePage.this));
                    intent1.putExtra("price", getPayMoney(ChargePage.this));
                    intent1.putExtra("paymoney", getPayMoney(ChargePage.this));
                    intent1.putExtra("cid", getCouponId(ChargePage.this));
                    intent1.putExtra("id", channelList.get(getSelectedIndex(ChargePage.this)).channelId);
                    // The free order is handed to ZeroPayActivity with request code 400 instead of
                    // to any channel helper.
                    getActivity(ChargePage.this).startActivityForResult(intent1, 400);
                } else {
                    // Channel ids not listed here start no payment on tap and leave the button usable.
                    switch (channelList.get(getSelectedIndex(ChargePage.this)).channelId) {
                        case 1:  //平台币
                            // For this channel payPrice has come from refreshPingtaiPrice, so the
                            // amount passed is a coin count.
                            PlatformCoinChargeHelper platformCoinChargeHelper = new PlatformCoinChargeHelper();
                            platformCoinChargeHelper.setCidAndMoney(getCouponId(ChargePage.this), getPayMoney(ChargePage.this));
                            platformCoinChargeHelper.readIntent(activity);
                            platformCoinChargeHelper.startCharge();
                            break;

                        case 2:  //代金券
                            VoucherChargeFragment voucherChargeHelper = new VoucherChargeFragment();
                            voucherChargeHelper.init(activity);
                            voucherChargeHelper.pay();
                            break;

                        case 3:
                            AlipayPayHelper alipayPayHelper = new AlipayPayHelper();
                            alipayPayHelper.launchAlipay(activity);
                            break;

                        case 7: // 福利币
                            WelfareCoinPayHelper coinPayHelper = new WelfareCoinPayHelper();
                            coinPayHelper.setCidAndAmount(getCouponId(ChargePage.this), getPayMoney(ChargePage.this));
                            coinPayHelper.init(activity);
                            coinPayHelper.pay();
                            break;

                        case 8: // 代充卡
                            ChargeHelper chargeHelper = new ChargeHelper();
                            chargeHelper.readIntent(activity);
                            chargeHelper.startCharge();
                            break;

                        case 9: // 专用币
                            PlatformCoinChargeHelper specialChargeHelper = new PlatformCoinChargeHelper();
                            specialChargeHelper.setCidAndMoney(getCouponId(ChargePage.this), getPayMoney(ChargePage.this));
                            specialChargeHelper.readIntent(activity);
                            // Same helper as channel 1 with pay type "9", matching the
                            // special-coin price computed by refreshZhuanyongPrice.
                            specialChargeHelper.setPayType("9");
                            specialChargeHelper.startCharge();
                            break;

                        case 11: // 金竹支付2.0
                            JinZhuPayFragment jinZhuPayFragment = new JinZhuPayFragment();
                            jinZhuPayFragment.init(activity);
                            jinZhuPayFragment.startPay();
                            break;

                        case 22: // 微信h5拉起
                            WxH5PayHelper wxh5Helper = new WxH5PayHelper();
                            wxh5Helper.loadIntent(activity);
                            wxh5Helper.startWechatPay();
                            break;
                        case 31: // 支付宝支付
                        case 41: // 支付宝支付
                            // The "type" extra must be on the Intent before readIntent runs, since
                            // that is how the shared WebPayHelper tells the two web channels
                            // apart.
                            msgIntent.putExtra("type", "zfb");
                            WebPayHelper webPayHelper = new WebPayHelper();
                            webPayHelper.readIntent(activity);
                            webPayHelper.pay();
                            break;
                        case 32: // 微信网页支付
                            msgIntent.putExtra("type", "wx");
                            WebPayHelper webPayHelper1 = new WebPayHelper();
                            webPayHelper1.readIntent(activity);
                            webPayHelper1.pay();
                            break;
                        default:
                            // Re-enables the button because no payment was started for this
                            // channel id.
                            getPayButton(ChargePage.this).setClickable(true);
                            break;
                    }
                }
            }
        });
        clearButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the page without calling onPayResult, so no success or error is
                        // reported to the listener from here.
                        activity.finish();
                    }
                });
        deductionLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeductionFragment deductionFragment = new DeductionFragment();
                        // Passes this page as the SetOnSelectDeduction target, so a coupon chosen
                        // in the fragment arrives in getDeduction along with the base money.
                        deductionFragment.setDeductionParams(ChargePage.this, getMoney(ChargePage.this));
                        deductionFragment.show(getActivity(ChargePage.this).getSupportFragmentManager(), DeductionFragment.class.getName());
                    }
                });
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //更新选中支付渠道
                        ImageView imageView = (ImageView)
                                parent.getChildAt(getSelectedIndex(ChargePage.this)).findViewById(MResource.getIdByName(parent.getContext(), "id", "select"));
                        imageView.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "wancms_crossout1"));
                        imageView = (ImageView) view.findViewById(MResource.getIdByName(parent.getContext(), "id", "select"));
                        imageView.setImageResource(MResource.getIdByName(parent.getContext(), "drawable", "wancms_crossout2"));
                        // Updated only after the old row's icon is cleared, because that lookup
                        // still needs the previous index.
                        selectedIndex = position;
                        //支付渠道更变重新计算金额
                        if (channelList.get(position).channelId != 2) {
                            if (channelList.get(position).channelId == 1) {
                                refreshPingtaiPrice();
                            } else if (channelList.get(position).channelId == 9) {
                                refreshZhuanyongPrice();
                            } else {
                                refreshPriceYuan();
                            }
                        } else {
                            refreshPriceYuan();
                        }
                        // id comes from getItemId, which returns the position, so type is the row
                        // position (rows 0 and 5 here), not a channel id.
                        if (id >= 0) {
                            int type = (int) id;
                            if (!isPortrait(ChargePage.this)) {
                                // 横屏
                                if (type == 5 || type == 0) {
                                    getActivity(ChargePage.this).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                                }
                            } else {
                                getActivity(ChargePage.this).getWindow().setSoftInputMode(type == 5 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            }
                        }
                    }
                });
        loadIntentData();
    }

    @Override
    public void onClick(View view) {
        // Only the view with id tv_moblieCard keeps the window from resizing for the keyboard;
        // every other view makes the window resize.
        activity.getWindow().setSoftInputMode(view.getId() == MResource.getIdByName(context, "id", "tv_moblieCard") ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // 修改点击单选的值
    public void refreshPriceYuan() {
        // Prices a yuan channel: the coupon is subtracted first, then the discount is applied, and
        // the result is rounded up to cents and floored at 0.
        nameText.setText(productName);
        priceText.setText(money + "元");
        // Values go through their decimal strings, so money 6.5, coupon 0 and discount 0.33 give
        // 2.145, which rounds up to 2.15; money 5 with a 10 yuan coupon gives -5, clamped to 0.
        payPrice = Math.max(0, new BigDecimal("" + money).subtract(new BigDecimal("" + couponMoney)).multiply(new BigDecimal("" + discount)).setScale(2, BigDecimal.ROUND_UP).doubleValue());
        valuesText.setText(decimalFormat.format(payPrice) + "元");
        // Comparing discount times 10 with 10 hides the label at full price; 0.5 shows "(5.0折)".
        if (discount * 10 == 10) {
            discountText.setText("");
        } else {
            discountText.setText("(" + discount * 10 + "折)");
        }
        if (couponMoney > 0) {
            deductionText.setText(couponMoney + "元抵扣券");
        } else {
            deductionText.setText("请选择抵扣券");
        }
    }

    /**
     * Prices in platform coins at ten coins per yuan, built from the exact binary value of each
     * double: money 10, coupon 2 and discount 0.5 give 8 times 5, so 40 coins. The result is a
     * whole coin count and is not floored at zero.
     */
    public void refreshPingtaiPrice() {
        nameText.setText(productName);
        priceText.setText(money * 10 + "平台币");
        BigDecimal moneyBd = new BigDecimal(money);
        BigDecimal couponBd = new BigDecimal(couponMoney);
        BigDecimal discountBd = new BigDecimal(discount * 10);
        payPrice = moneyBd.subtract(couponBd).multiply(discountBd).setScale(3, BigDecimal.ROUND_HALF_UP).setScale(0, BigDecimal.ROUND_UP).intValue();
        valuesText.setText(payPrice + "平台币");
        if (discount * 10 == 10) {
            discountText.setText("");
        } else {
            discountText.setText("(" + discount * 10 + "折)");
        }
        if (couponMoney > 0) {
            deductionText.setText(couponMoney + "元抵扣券");
        } else {
            deductionText.setText("请选择抵扣券");
        }
    }

    /**
     * Same arithmetic and rounding as refreshPingtaiPrice, shown in special coins, with the
     * selected coupon and discount applied.
     */
    public void refreshZhuanyongPrice() {
        nameText.setText(productName);
        priceText.setText(money * 10 + "专用币");
        BigDecimal moneyBd = new BigDecimal(money);
        BigDecimal couponBd = new BigDecimal(couponMoney);
        BigDecimal discountBd = new BigDecimal(discount * 10);
        // As for platform coins, trimming to 3 places first drops binary noise, so 1.1 yuan at
        // full price is 11 coins and not 12. Any real fraction still costs a whole coin: money 6,
        // coupon 0 and discount 0.85 give 51.0, so 51 coins, while 6.05 at full price gives 60.5,
        // so 61.
        payPrice = moneyBd.subtract(couponBd).multiply(discountBd).setScale(3, BigDecimal.ROUND_HALF_UP).setScale(0, BigDecimal.ROUND_UP).intValue();
        valuesText.setText(payPrice + "专用币");
        if (discount * 10 == 10) {
            discountText.setText("");
        } else {
            discountText.setText("(" + discount * 10 + "折)");
        }
        if (couponMoney > 0) {
            deductionText.setText(couponMoney + "元抵扣券");
        } else {
            deductionText.setText("请选择抵扣券");
        }
    }

    /**
     * Receives the coupon picked in DeductionFragment and reprices for the selected channel.
     * Channel 1 is priced inline with Math.round, so it rounds to the nearest coin instead of up.
     * Channel 9 goes through refreshZhuanyongPrice. Every other id ends in refreshPriceYuan, which
     * overwrites the coupon-only price set just before it with the discounted one.
     * Double.parseDouble throws if coupon_money is null or not numeric.
     */
    @Override
    public void getDeduction(DeductionInfo deductionInfo) {
        this.deductionInfo = deductionInfo;
        // Reads the static list with the current index, so this assumes the channel list has
        // loaded.
        if (channelList.get(selectedIndex).channelId == 1) {
            couponMoney = Double.parseDouble(deductionInfo.getCoupon_money());
            nameText.setText(productName);
            priceText.setText((money * 10) + "平台币");
            // subtractMoney works from decimal strings, so money 10, coupon 2 and discount 0.5
            // give 8 times 5, which is 40 coins.
            payPrice = Math.round(subtractMoney(money, couponMoney) * discount * 10);
            valuesText.setText(payPrice + "平台币");
            deductionText.setText(deductionInfo.getCoupon_money() + "元抵扣券");
            if (discount * 10 == 10) {
                discountText.setText("");
            } else {
                discountText.setText("(" + discount * 10 + "折)");
            }
            couponId = deductionInfo.getId();

        } else {
            // Channel 8 also falls into the else branch of the check below, since it is not 9, so
            // its final texts come from refreshPriceYuan.
            if (channelList.get(selectedIndex).channelId == 8) {
                couponMoney = Double.parseDouble(deductionInfo.getCoupon_money());
                nameText.setText(productName);
                priceText.setText((money) + "元");
                payPrice = subtractMoney(money, couponMoney);
                valuesText.setText(payPrice + "元");
                deductionText.setText(couponMoney + "元抵扣券");
                couponId = this.deductionInfo.getId();
                discountText.setText("");
                couponId = deductionInfo.getId();
            }
            if (channelList.get(selectedIndex).channelId == 9) {
                couponId = deductionInfo.getId();
                couponMoney = Double.parseDouble(deductionInfo.getCoupon_money());
                nameText.setText(productName);
                refreshZhuanyongPrice();
            } else {
                // Reached for every channel other than 1 and 9, including 8.
                couponMoney = Double.parseDouble(deductionInfo.getCoupon_money());
                nameText.setText(productName);
                priceText.setText((money) + "元");
                payPrice = subtractMoney(money, couponMoney);
                valuesText.setText(payPrice + "元");
                deductionText.setText(couponMoney + "元抵扣券");
                couponId = this.deductionInfo.getId();
                discountText.setText("");
                couponId = deductionInfo.getId();
                refreshPriceYuan();
            }
        }
    }

    /**
     * Appends a four-digit random suffix to the current milliseconds, so a time of 12345 with a
     * suffix of 4321 gives "123454321".
     */
    public final String generateOrderId() {
        String s = System.currentTimeMillis() + "";
        Random random = new Random();
        // nextInt(9999) gives 0 to 9998; the modulo folds 9000 to 9998 back onto 0 to 998, and
        // adding 1000 keeps the suffix between 1000 and 9999.
        int r = random.nextInt(9999) % 9000 + 1000;
        return s + r;
    }

    /**
     * 加载渠道列表
     */
    public final void loadChannels(final FragmentActivity activity) {
        // The channel request runs off the UI thread in doInBackground; onPostExecute runs on the
        // main thread, so when the page is built there, loadIntentData has already filled money
        // and discount before the first price is shown.
        new AsyncTask<Void, Void, List<ChannelMessage>>() {
            @Override
            public List<ChannelMessage> doInBackground(Void... params) {
                return SdkApiClient.getInstance(getActivity(ChargePage.this)).getPayChannels(WancmsSDKAppService.appId);
            }

            @Override
            public void onPostExecute(List<ChannelMessage> list) {
                super.onPostExecute(list);
                // The adapter and list sizing run even when the result is null; getCount then
                // reports 0 and the price falls back to yuan.
                channelList = list;
                adapter = new ChannelAdapter();
                getListView(ChargePage.this).setAdapter(getAdapter(ChargePage.this));
                // Sizes the list to all rows so no row scrolls out of view, which the row lookup
                // in the item click relies on.
                fitListViewHeight(getListView(ChargePage.this));
                // The first price is in the unit of the channel at index 0, which starts selected.
                int firstId = list != null && list.size() > 0 ? list.get(0).channelId : 0;
                if (firstId == 1) {
                    refreshPingtaiPrice();
                } else if (firstId == 9) {
                    refreshZhuanyongPrice();
                } else {
                    refreshPriceYuan();
                }
            }
        }.execute();
    }

    /**
     * 充值结果
     */
    public void onPayResult(int code, String msg) {
        // Codes 1 and 11 count as success; any other code is reported as an error with the same
        // message and amount. In both cases the message is toasted first and the activity is
        // closed last.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        // The cast truncates, so a payPrice of 4.25 is reported to the conversion event as 4.
        int payM = (int) payPrice;
        if (code == 1 || code == 11) {
            PaymentCallbackInfo info = new PaymentCallbackInfo();
            info.msg = msg;
            info.money = payPrice;
            ConvertReportHelper.onEventPurchase(
                    "gift", productName, "1", 1, channelList.get(selectedIndex).channelDes,
                    "￥", true, payM);
            // The listener is a static field on ChargeActivity, so it is read at the time of the
            // result.
            ChargeActivity.listener.paymentSuccess(info);
        } else {
            PaymentErrorMsg errorMsg = new PaymentErrorMsg();
            errorMsg.code = code;
            errorMsg.msg = msg;
            errorMsg.money = payPrice;
            ChargeActivity.listener.paymentError(errorMsg);
        }
        // 关闭Activity
        activity.finish();
    }

    // 重新载入Intent中的数据
    public void loadIntentData() {
        // Missing extras come back null for the strings, and 1 for money and discount, so a page
        // without "money" prices one yuan at full price.
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money", 1);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        discount = intent.getDoubleExtra("discount", 1);

        // Only the name, original price and discount label are set here; the payable amount waits
        // for the channel list to load.
        nameText.setText(productName);
        priceText.setText(money + "元");
        if (discount * 10 == 10) {
            discountText.setText("");
        } else {
            discountText.setText("(" + discount * 10 + "折)");
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Binds channelList to rows, choosing the label, icon and any balance text from each channel
     * id.
     */
    public class ChannelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return channelList != null ? channelList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return channelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, which the item click reads as type.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused through the ViewHolder tag, so a recycled row
            // keeps whatever texts and icons its earlier position set.
            if (convertView == null) {
                convertView = layoutInflater.inflate(MResource.getIdByName(getContext(ChargePage.this), "layout", "ttw_charge_list"), null);
                holder = new ViewHolder();
                holder.payMethodText = (TextView) convertView.findViewById(MResource.getIdByName(getContext(ChargePage.this), "id", "tv_paymethod"));
                holder.payIconView = (ImageView) convertView.findViewById(MResource.getIdByName(getContext(ChargePage.this), "id", "iv_payicon"));
                holder.balanceText = (TextView) convertView.findViewById(MResource.getIdByName(getContext(ChargePage.this), "id", "tv_balance"));
                holder.selectView = (ImageView) convertView.findViewById(MResource.getIdByName(getContext(ChargePage.this), "id", "select"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int channelId = channelList.get(position).channelId;
            // Marks row 0 as selected on first bind, matching the initial selectedIndex of 0.
            if (position == 0)
                holder.selectView.setImageResource(MResource.getIdByName(getContext(ChargePage.this), "drawable", "wancms_crossout2"));
            // Channel ids not listed here set neither text nor icon, so such rows show the
            // layout's defaults or a recycled row's values.
            switch (channelId) {
                case 1:  //平台币
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.balanceText.setText("(余额:" + roundMoney(WancmsSDKAppService.platformCoinBalance) + ")");
                    holder.payIconView.setImageResource(MResource.getIdByName(getContext(ChargePage.this), "drawable", "wancms_pay_ptb_normal"));
                    break;
                case 2:  //代金券
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.balanceText.setText("(余额:" + roundMoney(WancmsSDKAppService.voucherBalance) + ")");
                    holder.payIconView.setImageResource(MResource.getIdByName(getContext(ChargePage.this), "drawable", "wancms_djqnormol_btn"));
                    break;
                case 3://支付宝
                case 11: //金竹支付2.0
                case 31://支付宝网页支付
                case 41://支付宝直接拉起支付
                case 15:
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.payIconView.setImageResource(MResource.getIdByName(getContext(ChargePage.this), "drawable", "wancms_pay_alipaynormal_btn"));
                    break;
                case 7:
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.balanceText.setText("(余额:" + roundMoney(WancmsSDKAppService.welfareCoinBalance) + ")");
                    holder.payIconView.setImageResource(MResource.getIdByName(getContext(ChargePage.this), "drawable", "wancms_flbnormol_btn"));
                    break;
                case 8:
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.balanceText.setText("(余额:" + roundMoney(WancmsSDKAppService.rechargeCardBalance) + ")");
                    holder.payIconView.setImageResource(MResource.getIdByName(getContext(ChargePage.this), "drawable", "wancms_djqnormol_btn"));
                    break;
                case 9:
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.balanceText.setText("(余额:" + roundMoney(WancmsSDKAppService.specialCoinBalance) + ")");
                    holder.payIconView.setImageResource(MResource.getIdByName(getContext(ChargePage.this), "drawable", "wancms_no_zyb"));
                    break;
                case 12://微信
                case 22: //微信拉起
                case 16://微信
                case 32://微信网页支付
                case 42:
                    holder.payMethodText.setText(channelList.get(position).channelDes);
                    holder.payIconView.setImageResource(MResource.getIdByName(getContext(ChargePage.this), "drawable", "wancms_wechat_icon_normal"));
                    break;
            }
            return convertView;
        }
    }

    /**
     * 适配listView的高度
     */
    public static void fitListViewHeight(ListView listView) {
        try {
            // Any failure here, including an adapter that is not a ChannelAdapter, is swallowed by
            // the catch below and leaves the height unchanged.
            ChannelAdapter adapter = (ChannelAdapter) listView.getAdapter();
            if (adapter == null) {
                // pre-condition
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = adapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = adapter.getView(i, null, listView);
                // Zero for both measure specs means unspecified, so each row reports its natural
                // height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds the dividers between rows: three rows 60 pixels tall with a 2 pixel divider
            // give 180 plus 4, so 184.
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch (Exception e) {
        }
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
    }

    /**
     * 四舍五入
     */
    public static Double roundMoney(double amount) {
        // Built from the exact binary value, so 2.675, which is stored just below 2.675, rounds to
        // 2.67 and not 2.68.
        BigDecimal bigDecimal = new BigDecimal(amount);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double subtractMoney(double money, double coupon) {
        // Uses Double.toString so the amounts subtract as written: 6.05 minus 1.02 gives exactly
        // 5.03 before rounding half up to cents.
        BigDecimal moneyBd = new BigDecimal(Double.toString(money));
        BigDecimal couponBd = new BigDecimal(Double.toString(coupon));
        return moneyBd.subtract(couponBd).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Static accessors and setters that give the anonymous listeners and nested classes access to
     * the page's fields through an explicit ChargePage.
     */
    public static Context getContext(ChargePage chargePage) {
        return chargePage.context;
    }

    public static FragmentActivity getActivity(ChargePage chargePage) {
        return chargePage.activity;
    }

    public static boolean isPortrait(ChargePage chargePage) {
        return chargePage.portrait;
    }

    public static double getMoney(ChargePage chargePage) {
        return chargePage.money;
    }

    public static String getProductDesc(ChargePage chargePage) {
        return chargePage.productDesc;
    }

    public static double getDiscount(ChargePage chargePage) {
        return chargePage.discount;
    }

    public static String getProductName(ChargePage chargePage) {
        return chargePage.productName;
    }

    public static String getAttach(ChargePage chargePage) {
        return chargePage.attach;
    }

    public static double getPayMoney(ChargePage chargePage) {
        return chargePage.payPrice;
    }

    public static String getOrderId(ChargePage chargePage) {
        return chargePage.orderId;
    }

    public static ChannelAdapter getAdapter(ChargePage chargePage) {
        return chargePage.adapter;
    }

    public static ChannelAdapter setAdapter(ChargePage chargePage, ChannelAdapter adapter) {
        chargePage.adapter = adapter;
        return chargePage.adapter;
    }

    public static String getGeneratedOrderId(ChargePage chargePage) {
        return chargePage.generateOrderId();
    }

    public static String setOrderId(ChargePage chargePage, String orderId) {
        chargePage.orderId = orderId;
        return chargePage.orderId;
    }

    public static Button getPayButton(ChargePage chargePage) {
        return chargePage.payButton;
    }

    public static String getRoleId(ChargePage chargePage) {
        return chargePage.roleId;
    }

    public static String getServerId(ChargePage chargePage) {
        return chargePage.serverId;
    }

    public static String getCouponId(ChargePage chargePage) {
        return chargePage.couponId;
    }

    public static int getSelectedIndex(ChargePage chargePage) {
        return chargePage.selectedIndex;
    }

    public static int setSelectedIndex(ChargePage chargePage, int index) {
        chargePage.selectedIndex = index;
        return chargePage.selectedIndex;
    }

    public static ListView getListView(ChargePage chargePage) {
        return chargePage.listView;
    }

    /**
     * 显示确认支付弹窗
     */
    public void showConfirmDialog() {
        // Both dialog buttons share this listener; it disables the tapped button, shows the
        // progress view and starts polling, noting whether the tap was on cancel.
        BaseDialog.OnDialogViewClickListener listener = new BaseDialog.OnDialogViewClickListener() {
            @Override
            public void onClick(BaseDialog dialog, View view) {
                view.setEnabled(false);
                dialog.setVisible("pb", true).setVisible("ll", false).setText("tv", "正在查询订单。。");
                startPolling(dialog, view == dialog.findViewByName("tv_cancel"));
            }
        };
        // disableCancel keeps the dialog from being dismissed other than by the poll outcome.
        BaseDialog baseDialog = new BaseDialog(activity).setContentLayout("wancms_dialog_pay_confirm").disableCancel()
                .setClickListener("tv_confirm", listener).setClickListener("tv_cancel", listener)
                .setVisible("pb", false);
        baseDialog.show();
    }


    public void startPolling(final BaseDialog dialog, final boolean cancel) {
        // Only the first call creates and posts the task, and the first query runs as soon as the
        // main looper reaches it.
        Logger.msg("orderId:"+orderId);
        if (pollTask == null) {
            pollTask = new PaymentPollTask(this,cancel,dialog);
            mainHandler.post(pollTask);
        }
    }

    /**
     * Static nested class holding an explicit page reference; the cancel flag decides whether one
     * unsuccessful answer ends the poll.
     */
    public static class PaymentPollTask implements Runnable {
        private final ChargePage chargePage;
        private final boolean cancel;
        private final BaseDialog dialog;
        PaymentPollTask(ChargePage chargePage, boolean cancel, BaseDialog dialog){
            this.chargePage = chargePage;
            this.cancel = cancel;
            this.dialog = dialog;
        }
        @Override
        public void run() {
            // Each run sends one query; the callback decides whether to post this task again.
            SdkApiClient.getInstance(getActivity(chargePage)).getPaySuccess(new PaymentPollCallback(this));
        }

        /**
         * Turns each poll answer into a repost, a success or an error, removing any pending repost
         * of pollTask before reporting.
         */
        public static class PaymentPollCallback extends ResultCallback<Result> {
            private final PaymentPollTask task;
            public PaymentPollCallback(PaymentPollTask task){
                this.task = task;
            }
            @Override
            public void onSuccess(Result response) {
                // A z value of 1 is success and its c text becomes the toast message.
                if (response.getZ() == 1) {
                    //成功
                    task.chargePage.mainHandler.removeCallbacks(task.chargePage.pollTask);
                    task.chargePage.onPayResult( 1,response.getC());
                } else {
                    // After a cancel tap, the first unsuccessful answer ends polling with code
                    // -111.
                    if (task.cancel) {
                        task.dialog.dismiss();
                        //不再轮询
                        task.chargePage.mainHandler.removeCallbacks(task.chargePage.pollTask);
                        task.chargePage.onPayResult(-111, "未完成支付");
                    } else {
                        // Post-increment lets retryCount 0, 1 and 2 repost the task after 2000 ms;
                        // on the fourth unsuccessful answer retryCount is 3 and the page reports
                        // -11.
                        if (task.chargePage.retryCount++ > 2) {
                            task.dialog.dismiss();
                            //不再轮询
                            task.chargePage.mainHandler.removeCallbacks(task.chargePage.pollTask);
                            task.chargePage.onPayResult(-11, response.getC());
                        } else {
                            //轮询查询支付结果
                            task.chargePage.mainHandler.postDelayed(task.chargePage.pollTask, 2000);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed request ends polling at once with -11, with no retry.
                task.dialog.dismiss();
                //不再轮询
                task.chargePage.mainHandler.removeCallbacks(task.chargePage.pollTask);
                Logger.msg(e.getLocalizedMessage());
                task.chargePage.onPayResult(-11, "支付失败");
            }
        }
    }

    // 适配器holder
    public static class ViewHolder {
        /**
         * Caches the four row views so a reused row skips the findViewById lookups.
         */
        public TextView payMethodText;
        public TextView balanceText;
        public ImageView payIconView;
        public ImageView selectView;
    }


}
