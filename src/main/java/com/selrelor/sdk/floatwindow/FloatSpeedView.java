/*
 * Shows a draggable floating icon in its own window and, when the icon is tapped, opens a feature
 * box whose feature set depends on WancmsSDKAppService.gameInfo.gaimijiasu. getInstance creates
 * one instance lazily. Its constructor calls init, which stores the context and calls initWindow.
 * initWindow fills the layout params, inflates the layout, adds it as a window and then calls
 * initIcon to attach the touch, click and long-click handlers. The window manager, params, layout
 * and icon are static and shared, so the drag handler changes the same params object that it then
 * passes to updateViewLayout.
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

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.util.DensityUtil;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;
import com.ssy185.app.sdk.GMTBOX;
import com.ssy185.sdk.common.base.inerface.GmtFeature;

public class FloatSpeedView {
    /**
     * Set by getInstance; it stays null when construction throws, so the next call tries again.
     */
    public static FloatSpeedView instance = null;
    /**
     * Each drag or release changes x and y here, and then this same object is passed to
     * updateViewLayout.
     */
    public static WindowManager.LayoutParams layoutParams;
    
    public static WindowManager windowManager;
    public LayoutInflater inflater;
    
    public static RelativeLayout floatLayout;
    public static ImageView floatIcon;//悬浮框
  
    public Context context;
  
    /**
     * Read once in initWindow and used by the drag handler for the half-screen test and for edge
     * snapping.
     */
    public int screenWidth;
    public int screenHeight;

    
    public String tag = "other";
	public int mode = 0;
	
	/**
	 * Synchronized so that two callers cannot add two windows. If the constructor throws, the
	 * error is logged and null is returned, so callers must allow for null.
	 */
	public static synchronized FloatSpeedView getInstance(Context context){
        if (instance == null) {
            try {
				instance = new FloatSpeedView(context);
			} catch (Exception e) {
				Log.e("FloatSpeedView", "float window not created", e);
			}
        }
        return instance;
    }
	
	public FloatSpeedView(Context context){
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

        // Not focusable, so key input stays with the window underneath. No-limits lets the window
        // extend past the screen edges, which the half-hidden snap on release relies on.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                             WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;//悬浮窗口以左上角为基点
        layoutParams.x = 0;
        // Starting position in pixels, counted from the top-left corner because of the gravity set
        // above.
        layoutParams.y = 280;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		//加载悬浮窗口布局
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatLayout = (RelativeLayout)inflater.inflate(MResource.getIdByName(context, "layout", "window_float_speed"), null);

		LinearLayout linearLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "fragment_server"), null);



		// Attaches the layout as a window, which is what makes the icon appear. The params must be
		// complete before this call, and initIcon must follow it because it looks up the icon
		// inside this layout.
		windowManager.addView(floatLayout, layoutParams);
		
		initIcon();
	}
	
	//初始化悬浮图标
    public final void initIcon() {
	    // Measuring with unspecified specs gives the icon a measured size before the first layout
	    // pass, so the drag arithmetic can use it.
	    floatIcon = (ImageView) floatLayout.findViewById(MResource.getIdByName(context, "id", "iv_float"));
	    //设置悬浮窗口长宽数据
	    floatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	
	    //对悬浮框添加拖动功能
	    floatIcon.setOnTouchListener(new View.OnTouchListener() {
	        // Raw screen position at ACTION_DOWN, compared on release to tell a drag from a tap.
	        float downX, downY;

	        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	// Recomputed for every event but used only on ACTION_UP. For example, with a
	        	// 1080-pixel-wide screen, a release at x=500 is on the left because 500 < 540.
	        	boolean isLeft = event.getRawX() < (getScreenWidth(FloatSpeedView.this) /2);
	            switch (event.getAction()){
	                case MotionEvent.ACTION_DOWN:
	                	downX = event.getRawX();
	                	downY = event.getRawY();
	                	break;
	                case MotionEvent.ACTION_MOVE://移动
	                	// Centres the icon under the finger. A finger at (600, 900) with a 120x120
	                	// icon gives x=540 and y=840.
	                	layoutParams.x = (int)event.getRawX() - v.getMeasuredWidth() / 2; //设置悬浮窗的X轴位置
					    layoutParams.y = (int)event.getRawY() - v.getMeasuredHeight() / 2;//设置悬浮窗的Y轴位置
						getWindowManager().updateViewLayout(getFloatLayout(), getLayoutParams());
						break;
	                case MotionEvent.ACTION_UP://松开时，判断在左边还是右边，自动挤到靠边处
					     // Snaps horizontally so half the icon hangs off an edge. On the left x =
					     // -60 for a 120-wide icon; on the right x = 1080 - 60 = 1020.
					     if(isLeft){
					     	//在屏幕左半边时贴靠左边缘，露出一半
					     	layoutParams.x = -v.getWidth()/2;
					     }else{
					     	//在屏幕右半边时贴靠右边缘，露出一半
					         layoutParams.x = getScreenWidth(FloatSpeedView.this)-v.getWidth()/2;
					     }
						 // Keeps y between 0 and the screen height minus the icon height. On a
						 // 1920-pixel screen with a 120-pixel icon, y=1850 becomes 1800.
						 if (layoutParams.y < 0)
					      layoutParams.y = 0;
						 else
					     layoutParams.y = Math.min(getScreenHeight(FloatSpeedView.this) - v.getMeasuredHeight(), layoutParams.y);
					     getWindowManager().updateViewLayout(getFloatLayout(), getLayoutParams());
					     // 拖动后松开不算点击
					     int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
					     // A release farther than the touch slop from the down point counts as a
					     // drag. The pressed state is cleared and the event is consumed, so no
					     // click fires.
					     if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
					     	v.setPressed(false);
					     	return true;
					     }
	                    break;
	            }
	            // Returning false passes DOWN, MOVE and short releases on to the view's own
	            // handling, which turns a tap into a click.
	            return false;
	        }
	    });
	    //动过点击事件
	    floatIcon.setOnClickListener(clickListener);
	    //设置长按事件，拖动过程不算
	    floatIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press means the release that follows does not also fire a
				// click, so a long press does nothing.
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
			
			// Reacts only to the icon: it opens the box, then switches the icon image.
			if(v.getId() == getFloatIcon().getId()){//点击开启盒子功能

				openFeatures();
				getFloatIcon().setImageResource(MResource.getIdByName(FloatSpeedView.getContext(FloatSpeedView.this), "drawable", "wancms_icon_speed"));
				
				return;
			}
		}
	};
	
	public void openFeatures(){
		// Values 1 to 7 each open a fixed feature set, and any other value opens nothing. Every
		// set includes SCREEN_RECORD. Only value 1 includes all four features and logs
		// gaimimaxspeed. The result of openBox is only logged.
		if(WancmsSDKAppService.gameInfo.gaimijiasu == 1){
			
			boolean res = GMTBOX.openBox(new GmtFeature[] {GmtFeature.SPEED, GmtFeature.SIMULATE_CLICK, GmtFeature.PIP,GmtFeature.SCREEN_RECORD});
			
			Logger.msg("WancmsSDKManager  1 GMTBOX.openBox open res="+res+" ,gaimimaxspeed="+WancmsSDKAppService.gameInfo.gaimimaxspeed);
		}else if(WancmsSDKAppService.gameInfo.gaimijiasu == 2){
			boolean res = GMTBOX.openBox(new GmtFeature[] { GmtFeature.SIMULATE_CLICK, GmtFeature.PIP,GmtFeature.SCREEN_RECORD});
			
			Logger.msg("WancmsSDKManager  2 GMTBOX.openBox open res="+res);
		}else if(WancmsSDKAppService.gameInfo.gaimijiasu == 3){
			boolean res = GMTBOX.openBox(new GmtFeature[] { GmtFeature.SPEED,  GmtFeature.PIP,GmtFeature.SCREEN_RECORD});
			Logger.msg("WancmsSDKManager 3  GMTBOX.openBox open res="+res);
		}else if(WancmsSDKAppService.gameInfo.gaimijiasu == 4){
			boolean res = GMTBOX.openBox(new GmtFeature[] { GmtFeature.SPEED,  GmtFeature.SIMULATE_CLICK,GmtFeature.SCREEN_RECORD});
			Logger.msg("WancmsSDKManager 4 GMTBOX.openBox open res="+res);
		}else if(WancmsSDKAppService.gameInfo.gaimijiasu == 5){
			boolean res = GMTBOX.openBox(new GmtFeature[] { GmtFeature.PIP,GmtFeature.SCREEN_RECORD});
			Logger.msg("WancmsSDKManager  5 GMTBOX.openBox open res="+res);
		}else if(WancmsSDKAppService.gameInfo.gaimijiasu == 6){
			boolean res = GMTBOX.openBox(new GmtFeature[] {GmtFeature.SIMULATE_CLICK,GmtFeature.SCREEN_RECORD});
			Logger.msg("WancmsSDKManager  6 GMTBOX.openBox open res="+res);
		}else if(WancmsSDKAppService.gameInfo.gaimijiasu == 7){
			boolean res = GMTBOX.openBox(new GmtFeature[] {GmtFeature.SPEED,GmtFeature.SCREEN_RECORD});
			Logger.msg("WancmsSDKManager 7 GMTBOX.openBox open res="+res);
		}
	}
	

    
    //显示
    public static void show(){
    	// Only changes visibility and does nothing before the window exists. It does not re-add a
    	// removed window.
    	if( null != floatLayout){
			floatLayout.setVisibility(View.VISIBLE);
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
    
    /**
     * These static accessors take the instance so the anonymous listeners can read its context and
     * screen size.
     */
    public static Context getContext(FloatSpeedView floatView){
        return floatView.context;
    }
    
    public static int getScreenWidth(FloatSpeedView floatView){
        return floatView.screenWidth;
    }	   
    
    public static int getScreenHeight(FloatSpeedView floatView){
        return floatView.screenHeight;
    }

}
