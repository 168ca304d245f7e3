/*
 * Mutable holder for one purchase, filled by the game through setters. ApiClient.createOrder
 * copies every field into the order request, some under renamed keys, e.g. cpOrderID as cporderid
 * and gameRoleBalance as rolebalance. Unset string fields stay null and are dropped from the
 * request body.
 */
package com.almevio.lihuo.domain;

/**
 * 游戏下单信息
 */
public class PayInfor {
    /**
     * Kept as text and sent as set; the code does not derive it from count and price.
     */
    private String amount;
    /**
     * Defaults to 0 when never set, and that 0 is sent.
     */
    private int count;
    /**
     * Defaults to 0.0; a NaN or infinite value makes createOrder's body build throw, and
     * createOrder then returns "0".
     */
    private double price;
    /**
     * Sent as cporderid next to the channel's own order data.
     */
    private String cpOrderID;
    private String extrasParams;
    /**
     * Sent as rolebalance.
     */
    private String gameRoleBalance;
    private String goodsdesc;
    /**
     * Sent as goodsid.
     */
    private String goodsID;
    private String goodsName;
    private String partyName;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Sent as userlevel, as text rather than a number.
     */
    private String userLevel;
    private String vipLevel;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public String getGameRoleBalance() {
        return gameRoleBalance;
    }

    public void setGameRoleBalance(String gameRoleBalance) {
        this.gameRoleBalance = gameRoleBalance;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public void setGoodsdesc(String goodsdesc) {
        this.goodsdesc = goodsdesc;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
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

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
