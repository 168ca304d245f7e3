package com.selrelor.sdk.domain;

/**
 * 平台下发的游戏配置
 */
public class GameInfo {
    // 加速盒子功能组合，0为关闭
    public int gaimijiasu;
    // 加速最大倍数，0为不限制
    public int gaimimaxspeed;
}
