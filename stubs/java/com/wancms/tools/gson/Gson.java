// Stand-in for the vendor's repackaged Gson (com.wancms.tools.gson.Gson); delegates to com.google.gson.Gson.
package com.wancms.tools.gson;

import java.lang.reflect.Type;

public class Gson {

    private final com.google.gson.Gson delegate = new com.google.gson.Gson();

    public Gson() {
    }

    public <T> T fromJson(String json, Type type) {
        return delegate.fromJson(json, type);
    }

    public String toJson(Object o) {
        return delegate.toJson(o);
    }
}
