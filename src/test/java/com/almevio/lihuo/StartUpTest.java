package com.almevio.lihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.bytedance.ads.convert.BDConvert;
import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.WancmsSDKManager;
import com.selrelor.sdk.dialog.PrivacyDialog;
import com.selrelor.sdk.util.UConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartUpTest extends SdkTestBase {

    @Test
    public void firstStartAsksForPrivacyConsentThenSignalsReady() {
        server.speedFeatures = 1;
        startHost();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(events.contains("init"));

        click(ShadowDialog.getLatestDialog(), "privacy_agree");
        waitUntil(() -> events.contains("init"));

        assertFalse(main.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isprivacy", true));
        assertTrue(BDConvert.INSTANCE.initialized);
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(WancmsSDKAppService.class.getName(), service.getComponent().getClassName());
        // channel settings from the manifest and the game settings the platform serves
        assertEquals("1001", WancmsSDKAppService.gameId);
        assertEquals("88", WancmsSDKAppService.appId);
        assertEquals("cps001", WancmsSDKAppService.agentId);
        assertTrue(UConstants.isdebug);
        waitUntil(() -> WancmsSDKAppService.gameInfo.gaimijiasu == 1);
        assertEquals("2001", com.almevio.lihuo.data.SdkData.getGameInfo().getGameid());
        assertSame(main, WancmsSDKManager.getInstance(null, null).activity);
    }

    @Test
    public void laterStartSkipsTheDialog() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_setting", Context.MODE_PRIVATE)
                .edit().putBoolean("isprivacy", false).commit();
        startHost();
        waitUntil(() -> events.contains("init"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingLeavesTheGameUnready() {
        startHost();
        click(ShadowDialog.getLatestDialog(), "privacy_refuse");
        settle();
        assertTrue(main.isFinishing());
        assertFalse(events.contains("init"));
        assertTrue(main.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isprivacy", true));
    }
}
