/*
 * A title-less dialog in the customDialog style whose ImageView plays a frame animation while the
 * dialog is showing. onCreate sets the layout, installs the animation drawable as the image
 * background and registers show and dismiss listeners that start and stop it.
 */
package com.selrelor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.selrelor.sdk.util.MResource;

public class LoadingDialog extends AlertDialog {

    public Context context;
    public ImageView imageView;
    public AnimationDrawable animation;

    public LoadingDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "load_dialog"));
        imageView = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "image"));
        imageView.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "anim_loading"));

        // 通过ImageView对象拿到背景显示的AnimationDrawable
        animation = (AnimationDrawable) imageView.getBackground();
        // The animation is stopped on dismiss and restarted by the show listener, so showing the
        // same dialog again replays it.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animation.stop();
            }
        });
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                animation.start();
            }
        });
    }
}
