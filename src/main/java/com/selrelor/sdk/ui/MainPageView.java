/*
 * A ViewPager whose touch handling can be turned off. While scrollable is false, which is the
 * default, both touch hooks return false: the pager neither intercepts nor consumes touches, so
 * swipes pass through.
 */
package com.selrelor.sdk.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainPageView extends ViewPager {
    private boolean scrollable = false;

    public MainPageView(@NonNull Context context) {
        super(context);
    }

    public MainPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
