/*
 * A DrawerLayout subclass with helpers that find the topmost child under a point and sort children
 * by layout gravity: no gravity marks the content view, a left or right absolute gravity marks a
 * drawer. onInterceptTouchEvent runs those helpers on ACTION_DOWN, yet every path through it
 * returns false.
 */
package com.selrelor.sdk.ui;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * DrawerLayout that never intercepts touch events, so touches always reach its children.
 */
public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        this(context, null);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //find child under touch point
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Touch coordinates are truncated to whole pixels before the hit test.
            View view = findTopChildUnder((int) ev.getX(), (int) ev.getY());
            if (view != null && isContentView(view)) {
                if (isDrawerOpen(Gravity.START)) {
                    return false;
                }
            }
        }
        return false;
    }

    public View findTopChildUnder(int x, int y) {
        final int childCount = getChildCount();
        // Scans from the last child down because later children draw on top; right and bottom
        // edges are exclusive, so a child spanning 0 to 100 does not match x = 100.
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    public boolean isContentView(View child) {
        // The cast relies on the child carrying DrawerLayout.LayoutParams, which children of this
        // layout get.
        return ((LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
    }

    public boolean isDrawerView(View child) {
        final int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        // START and END are resolved against the child's layout direction, so START under
        // right-to-left becomes RIGHT; a drawer on either edge returns true.
        final int absGravity = GravityCompat.getAbsoluteGravity(gravity,
                ViewCompat.getLayoutDirection(child));
        if ((absGravity & Gravity.LEFT) != 0) {
            // This child is a left-edge drawer
            return true;
        }
        if ((absGravity & Gravity.RIGHT) != 0) {
            // This child is a right-edge drawer
            return true;
        }
        return false;
    }
}
