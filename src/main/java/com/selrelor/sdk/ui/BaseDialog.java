/*
 * Builds a title-less dialog with a transparent window background whose layout and child views are
 * found by resource name through MResource, so callers work with strings instead of generated ids.
 * The constructor applies the no-title feature, the background, a 0.2 dim and cancel on outside
 * touch. setContentLayout then installs the content that findViewByName, setText, setVisible and
 * setClickListener search. Each setter returns this for chaining, and click listeners are wrapped
 * so they receive this dialog along with the clicked view.
 */
package com.selrelor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrelor.sdk.util.MResource;

public class BaseDialog extends Dialog {
	
	private final Context context;

    private boolean canceledOnTouchOutside = true;
    private int gravity = Gravity.CENTER;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    private View contentView;

	private boolean portrait = true;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
		Configuration mConfiguration = context.getResources().getConfiguration();
		this.portrait = (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT);
        // Window features must be requested before any content is set, so this runs here, ahead of
        // setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(drawable);
        setDimAmount(0.2f);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewByName(String name) {
        // The unchecked cast means a wrong V shows up as a ClassCastException where the caller
        // assigns the result.
        return (V) findViewById(MResource.getIdByName(getContext(), "id", name));
    }

    /**
     * With cancelable false, neither the back key nor an outside touch cancels the dialog.
     */
    public BaseDialog disableCancel() {
        setCancelable(false);
        return this;
    }
    
    public BaseDialog setDimAmount(float amount) {
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = amount;
        return this;
    }
    
    public BaseDialog setClickListener(String name, OnDialogViewClickListener listener) {
        findViewByName(name).setOnClickListener(new DialogClickListener(this, listener));
        return this;
    }

    public class DialogClickListener implements View.OnClickListener {
        private final BaseDialog dialog;
        private final OnDialogViewClickListener listener;
        public DialogClickListener(BaseDialog dialog, OnDialogViewClickListener listener) {
            this.dialog = dialog;
            this.listener = listener;
        }
        
        @Override
        public void onClick(View v) {
            this.listener.onClick(this.dialog, v);
        }
    }
    
    public interface OnDialogViewClickListener {
        void onClick(BaseDialog dialog, View view);
    }
    
    public BaseDialog setText(String name, CharSequence charSequence) {
        ((TextView) findViewByName(name)).setText(charSequence);
        return this;
    }
    
    public BaseDialog setVisible(String name, boolean visible) {
        findViewByName(name).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseDialog setContentLayout(String name) {
        // attachToRoot is true, so inflate returns the new FrameLayout that wraps the layout, and
        // that wrapper becomes the window content; each call replaces the previous one.
        this.contentView = LayoutInflater
                .from(this.context).inflate(MResource.getIdByName(this.context, "layout", name), new FrameLayout(this.context), true);
        getWindow().setContentView(this.contentView);
        return this;
    }

 
}
