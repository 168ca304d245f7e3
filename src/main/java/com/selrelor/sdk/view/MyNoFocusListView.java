/*
 * A ListView that intercepts a touch only when its gestureDetector also accepts it.
 */
package com.selrelor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyNoFocusListView extends ListView {
    /**
     * Has no default value and must be assigned before super.onInterceptTouchEvent first returns
     * true, since only then is it read.
     */
    public GestureDetector gestureDetector;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    public MyNoFocusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
