/*
 * Groups the five core role fields given to the constructor with an optional JSONObject for extra
 * data; all fields are public and can be changed after construction.
 */
package com.selrelor.sdk.domain;

import org.json.JSONObject;

/**
 * 游戏角色信息
 */
public class RoleInfo {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public JSONObject extra;

    public RoleInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName,
                    JSONObject extra) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.extra = extra;
    }
}
