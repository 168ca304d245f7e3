/*
 * Base for request callbacks: it captures its type argument T at construction, so a JSON parser
 * can build a T from the response. onResponse casts the result and hands it to onSuccess.
 */
package com.selrelor.sdk.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求回调，type为返回数据的类型，供Gson解析
 */
public abstract class ResultCallback<T> {
    public Type type;

    public ResultCallback() {
        // Needs a direct subclass with a concrete type argument. For example, new
        // ResultCallback<Result>() { ... } yields Result.class. A raw subclass, or one whose
        // superclass is not parameterized, fails here with ClassCastException.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @SuppressWarnings("unchecked")
    public void onResponse(Object response) {
        // The cast is unchecked. A response of another type fails with ClassCastException only
        // when the subclass's onSuccess is entered, not at this line.
        onSuccess((T) response);
    }

    public abstract void onSuccess(T response);

    public abstract void onError(Exception e);
}
