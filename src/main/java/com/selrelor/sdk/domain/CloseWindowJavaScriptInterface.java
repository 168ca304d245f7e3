/*
 * JavaScript bridge whose closeWindow finishes the activity held in ctx; ctx must be set before a
 * page calls it.
 */
package com.selrelor.sdk.domain;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * 网页调用 ttw_w.closeWindow() 关闭当前页面
 */
public class CloseWindowJavaScriptInterface {
    public Activity ctx;

    @JavascriptInterface
    public void closeWindow() {
        ctx.finish();
    }
}
