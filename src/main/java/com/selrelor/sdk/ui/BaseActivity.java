/*
 * Keeps a stack of content views. A push shows the new view, a pop returns to the view below it,
 * and popping the last view finishes the activity.
 */
package com.selrelor.sdk.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Stack;

/**
 * 以视图栈切换页面的基础Activity
 */
public class BaseActivity extends FragmentActivity {
    private final Stack<View> viewStack = new Stack<>();

    public void pushView2Stack(View view) {
        viewStack.push(view);
        setContentView(view);
    }

    // 返回上一个视图，没有时关闭页面
    public void popViewFromStack() {
        // Example: with A then B pushed, one pop shows A. A second pop empties the stack and
        // finishes the activity. Popping an already empty stack also finishes it.
        if (!viewStack.isEmpty()) {
            viewStack.pop();
        }
        if (viewStack.isEmpty()) {
            finish();
        } else {
            setContentView(viewStack.peek());
        }
    }

    // 当前是否为第一个视图
    public boolean isTop() {
        // Also true before any push, when the stack is empty.
        return viewStack.size() <= 1;
    }
}
