/*
 * Groups SDK start-up and UI helpers. initChannelInfo copies the game id, app id and debug flag
 * from manifest metadata into static SDK fields, and picks the agent id from the install channel
 * or a fallback. openGameBox launches a companion app directly when it is installed, otherwise it
 * opens a web page carrying the agent id. loadImageUrl downloads a bitmap on a new thread and
 * either shows it as is or hands it to setCircleImage or setRoundedImage. Those two mask the
 * bitmap off the main thread and post the result to the ImageView.
 */
package com.selrelor.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.hume.readapk.HumeSDK;
import com.selrelor.sdk.WancmsSDKAppService;
import com.wancms.tools.channel.ChannelManager;
import com.wancms.tools.network.HttpManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class SdkUtils {
    public static void initChannelInfo(Context mContext) {
        // The returned list is read by position, so it must hold the three values in the order
        // requested: game id, app id, debug flag.
        List<String> list = ChannelManager.getMetaData(mContext,"WANCMS_GAMEID","WANCMS_APPID","WANCMS_DEBUG");
        WancmsSDKAppService.gameId = list.get(0);
        WancmsSDKAppService.appId = list.get(1);
        // Only the exact string 1 turns debug on; a missing value gives false without throwing.
        UConstants.isdebug = "1".equals(list.get(2));
        HttpManager.setDebug(UConstants.isdebug);
        String channel = HumeSDK.getChannel(mContext);
        // An empty channel, or the specific default channel string compared here, falls back to
        // ChannelManager.getInfo called with cps001.
        if (TextUtils.isEmpty(channel)||"bytedance_hume".equals(channel)){
            WancmsSDKAppService.agentId = ChannelManager.getInfo(mContext,"cps001");
        }else {
            WancmsSDKAppService.agentId = channel;
        }

    }

    public static void openGameBox(Context mCon,Bundle bundle){
        // The flag is written into the caller's own bundle, so the caller sees it afterwards too.
        bundle.putBoolean("issdk", true);
        if (isAppInstalled(mCon, "com.lihuoyouxi.gamebox")) {
            ComponentName cn = new ComponentName("com.lihuoyouxi.gamebox", "com.lihuoyouxi.gamebox.ui.SplashActivity");
            Intent intent = new Intent();
            intent.setComponent(cn);
            intent.putExtras(bundle);
            // NEW_TASK is required when mCon is not an activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCon.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // The agent id set by initChannelInfo is appended, so that call should come first or
            // the query holds the text null.
            String url = "http://api.gamebox.example/cdcloud2/welcome/box?ag="+ WancmsSDKAppService.agentId;
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCon.startActivity(intent);
        }
    }
    public static boolean isAppInstalled(Context context, String packagename) {
        ApplicationInfo appInfo;
        try {
            // A missing package throws NameNotFoundException, so presence alone decides the
            // result; GET_META_DATA only widens what is returned.
            appInfo = context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        if (appInfo == null) {
            Logger.msg("微信支付插件未安装");
            return false;
        } else {
            Logger.msg("微信支付已安装");
            return true;
        }
    }

    /**
     * Takes the top-left square when the bitmap is taller than wide, and a horizontally centered
     * square otherwise. It draws a filled circle of radius half the side and keeps bitmap pixels
     * only inside it; for 300x200, r = 100, the source is (50,0,250,200), and the output is
     * 200x200. The side is halved with integer division, so 201 gives 100.
     */
    public static void setCircleImage(Bitmap bitmap, final ImageView imageView){
        float left,top;
        float right,bottom;
        float dst_left, dst_top, dst_right,
                dst_bottom, clip_left, clip_top;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final float r;
        Bitmap output;
        if (width < height) { // the square side is the width
            r = width/2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
            output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        } else { // the square side is the height
            r = height/2;
            left = (width - height) / 2;
            top = 0;
            right = width - left;
            bottom = height;
            output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        Rect clip_src = new Rect((int)left, (int)top, (int)right, (int)bottom);

        clip_left = 0;
        clip_top = 0;
        dst_left = 0;
        dst_top = 0;
        dst_right = 0 + bottom - top;
        dst_bottom = 0 + bottom - top;
        // clip_left and clip_top are zero, so the destination is the whole output square.
        final Rect clip_dst = new Rect((int)dst_left, (int)dst_top, (int)(dst_right - clip_left), (int)(dst_bottom - clip_top));
        final RectF clip_dst_F = new RectF(clip_dst);
        paint.setAntiAlias(true);
        // ARGB 0 clears to transparent, so areas outside the circle stay see-through after
        // masking.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(r, r, r, paint);


        // SRC_IN keeps the bitmap's color but takes alpha from what is already drawn, which is the
        // circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, clip_src, clip_dst, paint);
        // Posted because callers such as loadImageUrl run this on a background thread, and
        // setImageBitmap must run on the UI thread.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(output);
            }
        });
    }

    public static void loadImageUrl(final String urlPath, final ImageView imageView, final int direction) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                try {
                    URL url = new URL(urlPath);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Only status 200 is decoded; other codes leave the view unchanged without any
                    // error.
                    if (connection.getResponseCode() == 200) {
                        inputStream = connection.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // decodeStream returns null for data it can't decode, which is skipped
                        // silently.
                        if (bitmap != null) {
                            // direction selects the display: 0 plain, 1 circle, 2 rounded corners;
                            // any other value does nothing.
                            switch (direction) {
                                case 0:
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    });
                                    break;
                                case 1:
                                    setCircleImage(bitmap, imageView);
                                    break;
                                case 2:
                                    setRoundedImage(bitmap, imageView);
                                    break;
                                default:
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnect and close run whether or not the download succeeded.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }
    /**
     * Keeps the full bitmap size and masks it with a rounded rectangle of corner radius 30 pixels,
     * so a 100x80 bitmap gives a 100x80 output with its four corners trimmed on that radius.
     */
    public static void setRoundedImage(Bitmap bitmap, final ImageView imageView){
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        int left =(int)0;
        int top =(int)0;
        int right =(int)width;
        int bottom =(int)height;
        Rect clip_src = new Rect(left, top, right, bottom);
        Rect clip_dst = new Rect(left, top, right, bottom);
        RectF vRectF = new RectF(clip_dst);
        float roundPx = 30;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(vRectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, clip_src, clip_dst, paint);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(output);
            }
        });
    }
}
