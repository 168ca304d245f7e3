/*
 * A demo host screen for the WsdkManger wrapper. onCreate fetches the singleton, calls its
 * onCreate hook, registers all six listeners and only then calls init. Three buttons call login,
 * pay with a filled PayInfor, and setRoleInfo with a filled RoleInfo. onResume forwards to the
 * manager so it can show its floating view. Every listener body is empty, so SDK results have no
 * visible effect on this screen.
 */
package com.almevio.lihuo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.almevio.lihuo.domain.PayInfor;
import com.almevio.lihuo.domain.RoleInfo;
import com.almevio.lihuo.domain.UserInfo;

public class MainActivity extends Activity {


    /**
     * Holds the process-wide singleton. The click handlers fetch it again through
     * getInstance(MainActivity.this), which also stores this activity as the manager's context.
     */
    private WsdkManger wsdkManager;
    private EditText amountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        wsdkManager = WsdkManger.getInstance(this);
        wsdkManager.onCreate(this);
        // Listeners must be set before init on the next line. WsdkManger.init creates its SDK
        // manager only when an init listener is present, and login and setRoleInfo later use that
        // manager directly.
        registerListeners();
        wsdkManager.init(this);

        findViewById(R.id.Wsd_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // login only logs an error when no login listener is set; registerListeners has
                // already set one here.
                WsdkManger.getInstance(MainActivity.this).login(MainActivity.this);
            }
        });

        amountInput = (EditText) findViewById(R.id.Wsdk_edit);
        findViewById(R.id.Wsdk_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field falls back to "1"; any other text is passed unchanged as the
                // amount string. For example, a blank field gives amount "1" and "6" gives "6".
                String amount = amountInput.getText().toString().equals("") ? "1" : amountInput.getText().toString();
                // Apart from the amount, every field below is a fixed sample value.
                PayInfor payInfor = new PayInfor();
                payInfor.setAmount(amount);          //支付金额
                payInfor.setCount(1);              //购买商品数量
                payInfor.setPrice(0.1);           //购买商品单价
                payInfor.setCpOrderID("1");        //订单号
                payInfor.setExtrasParams(null);   //扩展
                payInfor.setGameRoleBalance("10"); //角色余额
                payInfor.setGoodsdesc("商品");        //商品描述
                payInfor.setGoodsID("1");          //商品ID
                payInfor.setGoodsName("商品名称");    //商品名称
                payInfor.setPartyName("工会名");      //工会名称
                payInfor.setRoleId("1");           //角色ID
                payInfor.setRoleName("角色名");       //角色名称
                payInfor.setServerId("1");         //服务器ID
                payInfor.setServerName("服务器名字");   //服务器名字
                payInfor.setUserLevel("1");        //角色等级
                payInfor.setVipLevel("1");         //VIP等级
                // pay first asks the server for an order on a background task and opens the SDK
                // payment screen only if an order id comes back.
                WsdkManger.getInstance(MainActivity.this).pay(MainActivity.this, payInfor);
            }
        });

        findViewById(R.id.Wsdk_role).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoleInfo roleInfo = new RoleInfo();
                roleInfo.setFriendlist("123");       //用户的朋友列表
                roleInfo.setGameRoleBalance("123");    //角色所拥有的币
                roleInfo.setGameRoleGender("男or女");    //角色性别
                roleInfo.setGameRolePower("1");     //角色力量
                roleInfo.setPartyId("1");           //工会id
                roleInfo.setPartyName("一号工会");     //工会名称
                roleInfo.setPartyRoleName("1");     //工会身份名称
                roleInfo.setRoleName("角色名");        //角色名
                roleInfo.setPartyRoleId("1");         //工会身份id
                roleInfo.setRoleCreateTime("1");       //角色创建时间
                roleInfo.setProfession("职业名称");      //角色职业名称
                roleInfo.setProfessionId("1");          //角色职业id
                roleInfo.setRoleLevel("1");             //角色等级
                roleInfo.setRoleId("1");                //角色id
                roleInfo.setServerId("1");              //服务器id
                roleInfo.setServerName("服务器名称");  //服务器名称
                roleInfo.setVipLevel("1");              //vip等级

                // setRoleInfo submits the role to the server in the background and also hands it
                // straight to the SDK manager, so that manager must already exist from init.
                WsdkManger.getInstance(MainActivity.this).setRoleInfo(roleInfo);
            }
        });
    }

    /**
     * The callbacks are left empty; fill them in to react to SDK results. All six must be
     * registered before init and before the matching call.
     */
    private void registerListeners() {
        // Its onSuccess is relayed from the SDK's InstanceSuccess callback.
        wsdkManager.setInitLinstener(new WsdkManger.InitLinstener() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess() {

            }
        });

        wsdkManager.setExitLinstener(new WsdkManger.ExitLinstener() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess() {

            }
        });

        wsdkManager.setLoginOutLinstener(new WsdkManger.LoginOutLinstener() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess() {

            }
        });

        // onSuccess receives SdkData's UserInfo after the server accepts the login; onFailed
        // receives the SDK error text or the server's answer.
        wsdkManager.setLoginLinstener(new WsdkManger.LoginLinstener() {
            @Override
            public void onFailed(String failMsg) {

            }

            @Override
            public void onSuccess(UserInfo userInfo) {

            }
        });

        wsdkManager.setSwitchUserLinstener(new WsdkManger.SwitchUserLinstener() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess(UserInfo userInfo) {

            }
        });

        // Each pay callback receives the cp order id from PayInfor ("1" here), not the server
        // order id.
        wsdkManager.setPayLinstener(new WsdkManger.PayLinstener() {
            @Override
            public void onCancel(String s) {

            }

            @Override
            public void onFailed(String s) {

            }

            @Override
            public void onSuccess(String s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Getting the instance with this activity refreshes its stored context before the floating
        // view is requested.
        WsdkManger.getInstance(this).onResume(this);
    }
}
