// Stand-in for the vendor's reversible string encoding (com.wancms.tools.network.Encrypt).
package com.wancms.tools.network;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encrypt {

    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
