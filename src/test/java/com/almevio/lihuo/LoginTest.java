package com.almevio.lihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.ui.LoginActivity;
import com.selrelor.sdk.ui.TrumpetActivity;
import com.almevio.lihuo.data.SdkData;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void accountLoginReachesHostWithTheChosenSubAccount() {
        String subAccount = loginNewUser();
        assertTrue(WancmsSDKAppService.loggedIn);
        assertEquals(subAccount, SdkData.getUserInfo().getUserId());
    }
}
