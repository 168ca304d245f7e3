/*
 * Shows a draggable floating icon in its own window; tapping it swaps the icon for a side view.
 * getInstance creates one instance lazily. Its constructor calls init, which calls initWindow to
 * fill the params, inflate and add the layout. initWindow then calls initIcon to attach the drag,
 * click and long-click handlers. The window manager, params, layout and icon are static, so the
 * drag handler, removeToSideView and restoreLayout all share one position and one view. The layout
 * has to be detached before it can be added again, and removeToSideView and restoreLayout detach
 * and re-add it.
 */
package com.selrelor.sdk.floatwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrelor.sdk.domain.HamePageMessage;
import com.selrelor.sdk.domain.OnLogoutListener;
import com.selrelor.sdk.sideview.SideViewHolder;
import com.selrelor.sdk.util.DensityUtil;
import com.selrelor.sdk.util.MResource;

public class FloatView {
    public static FloatView instance = null;
    public static WindowManager.LayoutParams layoutParams;

    public static WindowManager windowManager;
    public LayoutInflater inflater;

    public static RelativeLayout floatLayout;
    public static ImageView floatIcon;//悬浮框

    public Context context;

    public int screenWidth;
    public int screenHeight;


    public String tag = "other";
    public int mode = 0;

    /**
     * Synchronized so that two callers cannot create two windows. A failed construction is logged
     * and returns null, and the next call retries.
     */
    public static synchronized FloatView getInstance(Context context){
        if (instance == null) {
            try {
                instance = new FloatView(context);
            } catch (Exception e) {
                Log.e("FloatView", "float window not created", e);
            }
        }
        return instance;
    }

    public FloatView(Context context){
        init(context);
    }

    public void init(Context context){
        this.context = context;
        initWindow();
    }

    public final void initWindow(){
        //获取屏幕信息
        screenWidth = DensityUtil.getScreenWidth(context);
        screenHeight = DensityUtil.getScreenHeight(context);

        layoutParams = new WindowManager.LayoutParams();


        //相关参数赋值
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Log.e("FloatView","mWindowManager--->"+windowManager);

        // Not focusable, so key input goes to the window underneath. No-limits lets the icon sit
        // half off the screen after snapping.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;//悬浮窗口以左上角为基点
        layoutParams.x = 0;
        // Starting offset in pixels from the top-left corner, because of the gravity above.
        layoutParams.y = 100;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //加载悬浮窗口布局
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatLayout = (RelativeLayout)inflater.inflate(MResource.getIdByName(context, "layout", "wancms_float_layout"), null);

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "fragment_server"), null);



        // Adds the layout as a window. initIcon must run after this because it finds the icon
        // inside this layout.
        windowManager.addView(floatLayout, layoutParams);

        initIcon();
    }

    //初始化悬浮图标
    public final void initIcon() {
        // Measuring up front gives the icon a measured size before layout, which the move and
        // clamp arithmetic needs.
        floatIcon = (ImageView) floatLayout.findViewById(MResource.getIdByName(context, "id", "iv_float"));
        //设置悬浮窗口长宽数据
        floatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //对悬浮框添加拖动功能
        floatIcon.setOnTouchListener(new View.OnTouchListener() {
            // Raw position at ACTION_DOWN, used on release to tell a drag from a tap.
            float downX, downY;

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recomputed on every event but used only on release. With a 1080-pixel-wide
                // screen, a release at x=700 counts as right because 700 >= 540.
                boolean isLeft = event.getRawX() < (getScreenWidth(FloatView.this) /2);
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE://移动
                        // Centres the icon on the finger. A finger at (300, 500) with a 100x100
                        // icon gives x=250 and y=450.
                        layoutParams.x = (int)event.getRawX() - v.getMeasuredWidth() / 2; //设置悬浮窗的X轴位置
                        layoutParams.y = (int)event.getRawY() - v.getMeasuredHeight() / 2;//设置悬浮窗的Y轴位置
                        getWindowManager().updateViewLayout(getFloatLayout(), getLayoutParams());
                        break;
                    case MotionEvent.ACTION_UP://松开时，判断在左边还是右边，自动挤到靠边处
                        // Snaps so that half the icon shows. For a 100-wide icon, x is -50 on the
                        // left and 1080 - 50 = 1030 on the right.
                        if(isLeft){
                            //在屏幕左半边时贴靠左边缘，露出一半
                            layoutParams.x = -v.getWidth()/2;
                        }else{
                            //在屏幕右半边时贴靠右边缘，露出一半
                            layoutParams.x = getScreenWidth(FloatView.this)-v.getWidth()/2;
                        }
                        // Limits y to the range 0 to screen height minus icon height. A negative y
                        // becomes 0.
                        if (layoutParams.y < 0)
                            layoutParams.y = 0;
                        else
                            layoutParams.y = Math.min(getScreenHeight(FloatView.this) - v.getMeasuredHeight(), layoutParams.y);
                        getWindowManager().updateViewLayout(getFloatLayout(), getLayoutParams());
                        // 拖动后松开不算点击
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        // Movement beyond the touch slop counts as a drag. The pressed state is
                        // cleared and the release is consumed, so no click is delivered.
                        if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
                            v.setPressed(false);
                            return true;
                        }
                        break;
                }
                // false lets the view's own touch handling run, which is what turns a short tap
                // into onClick.
                return false;
            }
        });
        //动过点击事件
        floatIcon.setOnClickListener(clickListener);
        floatIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Handling the long press stops the following release from also firing a click.
                return true;
            }
        });

    }


    /**
     * 点击事件监听器
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // removeToSideView detaches the window first. The new image is set on the detached
            // icon and shows once the layout is added again.
            if(v.getId() == getFloatIcon().getId()){//点击移到自定义侧边栏

                removeToSideView();
                getFloatIcon().setImageResource(MResource.getIdByName(FloatView.getContext(FloatView.this), "drawable", "wancms_fload"));

                return;
            }
        }
    };


    //隐藏
    public static void hideLayout(){
        // GONE hides the icon but leaves its window attached.
        if( null != floatLayout ){
            floatLayout.setVisibility( View.GONE );
        }
    }

    //关闭侧边栏后重新添加悬浮窗
    public static void restoreLayout(){
        // Makes the icon visible again. Only when a SideViewHolder instance exists does it dismiss
        // the side view and re-add the layout. This assumes the layout is detached at that point,
        // because addView throws for a view that is already added.
        if( null != floatLayout ){
            floatLayout.setVisibility( View.VISIBLE );
        }

        SideViewHolder sideViewHolder = SideViewHolder.instance;

        if (null != sideViewHolder) {
            sideViewHolder.dismiss();

            windowManager.addView(floatLayout, layoutParams);
        }
    }

    //显示
    public static void showLayout(){
        if( null != floatLayout ){
            floatLayout.setVisibility( View.VISIBLE );
        }
    }

    //选择图标
    public static void setIconSelected(boolean selected){
        // Null check, so this is a no-op before the window exists.
        if( null != floatIcon ) {
            floatIcon.setSelected(selected);
        }
    }

    public static android.view.WindowManager.LayoutParams getLayoutParams(){
        return layoutParams;
    }

    public static RelativeLayout getFloatLayout(){
        return floatLayout;
    }

    public static android.view.WindowManager getWindowManager(){
        return windowManager;
    }

    public static ImageView getFloatIcon(){
        return floatIcon;
    }

    public static Context getContext(FloatView floatView){
        return floatView.context;
    }

    public static int getScreenWidth(FloatView floatView){
        return floatView.screenWidth;
    }

    public static int getScreenHeight(FloatView floatView){
        return floatView.screenHeight;
    }

    /**
     * Opens the side view first and then detaches the floating window. The callback re-adds the
     * same layout with the shared params, so the icon returns to its last snapped position.
     */
    public void removeToSideView(){
        SideViewHolder.showSideView(context, new HamePageMessage() {
            @Override
            public void sendMessage(boolean isOk) {
                getWindowManager().addView(getFloatLayout(), getLayoutParams());
            }
        });

        windowManager.removeView(floatLayout);
    }

    public static OnLogoutListener logoutListener;

    public static boolean isIconSelected(){
        // Unlike setIconSelected this has no null check, so it must only be called after the
        // window has been created.
        return floatIcon.isSelected();
    }
}
