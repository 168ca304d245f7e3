/*
 * Mutable holder for a game role, with every field a string filled through setters.
 * ApiClient.submitRoleInfo sends each field under its own key, some of them renamed, e.g.
 * gameRoleBalance as balance, gameRoleGender as gender, gameRolePower as power and roleCreateTime
 * as createtime. Unset fields stay null and are left out of the body, because JSONObject.put
 * removes a key given null.
 */
package com.almevio.lihuo.domain;

/**
 * 游戏角色信息
 */
public class RoleInfo {
    /**
     * Sent as a single string under friendlist; no list is built from it here.
     */
    private String friendlist;
    private String gameRoleBalance;
    private String gameRoleGender;
    private String gameRolePower;
    /**
     * Sent as partyid.
     */
    private String partyId;
    private String partyName;
    private String partyRoleName;
    private String roleName;
    /**
     * Sent as partyroleid, next to partyrolename.
     */
    private String partyRoleId;
    /**
     * Passed through as text in whatever format the caller sets.
     */
    private String roleCreateTime;
    private String profession;
    /**
     * Sent as professionid, next to profession.
     */
    private String professionId;
    /**
     * Held as a string, so rolelevel goes out quoted in the JSON rather than as a number.
     */
    private String roleLevel;
    private String roleId;
    private String serverId;
    private String serverName;
    /**
     * Sent as viplevel.
     */
    private String vipLevel;

    public String getFriendlist() {
        return friendlist;
    }

    public void setFriendlist(String friendlist) {
        this.friendlist = friendlist;
    }

    public String getGameRoleBalance() {
        return gameRoleBalance;
    }

    public void setGameRoleBalance(String gameRoleBalance) {
        this.gameRoleBalance = gameRoleBalance;
    }

    public String getGameRoleGender() {
        return gameRoleGender;
    }

    public void setGameRoleGender(String gameRoleGender) {
        this.gameRoleGender = gameRoleGender;
    }

    public String getGameRolePower() {
        return gameRolePower;
    }

    public void setGameRolePower(String gameRolePower) {
        this.gameRolePower = gameRolePower;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
