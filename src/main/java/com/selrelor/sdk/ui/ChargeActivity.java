/*
 * Hosts the charge page. onCreate reads the money extra, makes the window resize for the soft
 * keyboard and pushes a new ChargePage's root view onto the view stack handled by BaseActivity.
 * Results from screens it starts come back through onActivityResult, and backClickListener pops
 * the view stack when the back control is tapped. The static listener is where payment screens
 * such as AilipayActivity report success or failure.
 */
package com.selrelor.sdk.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.selrelor.sdk.domain.OnPaymentListener;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.view.ChargePage;

import java.util.ArrayList;
import java.util.List;

public class ChargeActivity extends BaseActivity {

    public double money;
    /**
     * Static, so it is shared by every instance; it must be assigned before any payment result
     * arrives, since AilipayActivity calls it directly.
     */
    public static OnPaymentListener listener;

    public ChargePage paymentView;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 answered with result 300 makes ChargePage show its confirm dialog.
        if (requestCode == 200 && resultCode == 300) {
            paymentView.showConfirmDialog();
        }
        // Result 11 closes this screen whatever request it answers.
        if (resultCode == 11) {
            this.finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Logger.msg("询问用户存储权限");
        Intent intent = getIntent();
        money = intent.getDoubleExtra("money", 0.0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        paymentView = new ChargePage(this);

        pushView2Stack(paymentView.getRootView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static String[] permissions= new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public List<String> permissionList= new ArrayList<>();


    public View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the tv_back view is handled; the orientation is set back to follow the sensor
            // before the view stack is popped.
            if (id == MResource.getIdByName(ChargeActivity.this, "id", "tv_back")) {
                // 返回
                ChargeActivity.this.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                if (isTop()) {
                    popViewFromStack();
                    if (ChargePage.chargeSucceeded) {
                        // 本次充值是否成功
                    }
                } else {
                    popViewFromStack();
                }
            }
        }
    };

}
