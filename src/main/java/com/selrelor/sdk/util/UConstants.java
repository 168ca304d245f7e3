/*
 * Global static state: isdebug switches Logger output on, and ROLE holds a RoleInfo.
 */
package com.selrelor.sdk.util;

import com.selrelor.sdk.domain.RoleInfo;

public class UConstants {
    public static boolean isdebug = false;
    // 最近上报的角色
    public static RoleInfo ROLE;
}
