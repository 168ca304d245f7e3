/*
 * Shows an exit dialog built from the "dialog_sign_out" layout, with resource ids looked up by
 * name through MResource. onCreate inflates the layout, and then bindViews routes the four views
 * to this dialog's onClick. Depending on the view tapped, onClick opens the game box, opens the
 * game box on the strategy action for the current game, shuts the SDK down and exits the process,
 * or dismisses the dialog.
 */
package com.selrelor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.WancmsSDKManager;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.SdkUtils;

public class SignOutDialog extends AlertDialog implements View.OnClickListener{

    public Context context;

    public ImageView logoImage;
    public TextView strategyButton;
    public TextView exitGameButton;
    public ImageView cancelButton;


    public SignOutDialog(Context context){
        super(context);
        this.context = context;
    }

    /**
     * findViewById finds these views only after setContentView, so this must run after the inflate
     * in onCreate; an id that is not in the layout leaves a null that fails at setOnClickListener.
     */
    public void bindViews(){
        strategyButton = (TextView) findViewById(MResource.getIdByName(context,"id","sign_out_gonglue"));
        exitGameButton = (TextView) findViewById(MResource.getIdByName(context,"id","sign_out_gameout"));
        cancelButton = (ImageView) findViewById(MResource.getIdByName(context,"id","sign_out_cancle"));
        logoImage = (ImageView) findViewById(MResource.getIdByName(context,"id","sign_out_img"));
        logoImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        exitGameButton.setOnClickListener(this);
        strategyButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","dialog_sign_out"),null));
        bindViews();
    }

    @Override
    public void onClick(View v) {
        // Each view is tested on its own, so with distinct ids only one branch runs; the logo
        // opens the game box with an empty bundle.
        if(logoImage.getId()==v.getId()){
            Bundle bundle = new Bundle();
            SdkUtils.openGameBox(getContext(), bundle);
        }
        if(strategyButton.getId()==v.getId()){
            Bundle bundle = new Bundle();
            // The strategy view passes actionId 3, the game id and flag true to the game box.
            bundle.putInt("actionId", 3);
            // The game id is sent under the "gid" key.
            bundle.putString("gid", WancmsSDKAppService.gameId);
            bundle.putBoolean("flag", true);
            SdkUtils.openGameBox(getContext(), bundle);
        }
        if(exitGameButton.getId()==v.getId()){
            // recycle runs first because System.exit(0) then ends the whole process, and nothing
            // after it runs.
            WancmsSDKManager.getInstance(context,null).recycle();
            System.exit(0);
        }
        if(cancelButton.getId()==v.getId()){
            dismiss();
        }
    }
}
