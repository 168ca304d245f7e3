package com.almevio.lihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrelor.sdk.util.UConstants;

import org.json.JSONObject;
import org.junit.Test;

public class RoleTest extends SdkTestBase {

    @Test
    public void roleReachesBothServersOnlyAfterLogin() throws Exception {
        startReadyHost();
        view(main, "Wsdk_role").performClick();
        assertEquals("请先登录!", toast());
        settle();
        assertTrue(server.roles.isEmpty() && server.channelRoles.isEmpty());

        loginUser();
        view(main, "Wsdk_role").performClick();
        waitUntil(() -> server.roles.size() == 1 && server.channelRoles.size() == 1);
        JSONObject platform = server.roles.get(0);
        assertEquals("1", platform.getString("roleid"));
        assertEquals("角色名", platform.getString("rolename"));
        assertEquals("服务器名称", platform.getString("servername"));
        assertEquals("player01", platform.getString("username"));
        JSONObject channel = server.channelRoles.get(0);
        assertEquals("一号工会", channel.getString("partyname"));
        assertEquals("职业名称", channel.getString("profession"));
        assertEquals("角色名", UConstants.ROLE.roleName);
    }
}
