/*
 * Inflates the login_authorized layout and makes its jump_box text view open the game box app or,
 * without it, the box web page. The constructor builds the view and wires the click, and the host
 * takes the view through getView. launchGameBox checks whether the box package is installed. If it
 * is, a named activity in it starts for a result. If not, a browser intent opens a page tagged
 * with the SDK's agentId.
 */
package com.selrelor.sdk.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.SdkUtils;

public class GameBoxLauncher{

	public Activity activity;

	public View view;

	public TextView jumpBox;

	public GameBoxLauncher(Activity act){
		activity = act;
		view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity,"layout", "login_authorized"), null);
		jumpBox=(TextView)view.findViewById(MResource.getIdByName(activity,"id","jump_box"));
		jumpBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				launchGameBox();
			}
		});
	}

	public void launchGameBox(){
		// If the box app is installed, its quick-login screen opens for a result. Otherwise a
		// browser opens the box web page, tagged with the agent id.
		if(SdkUtils.isAppInstalled(activity, "com.lihuoyouxi.gamebox")){
		try{
			Intent intent=new Intent();
			intent.setClassName("com.lihuoyouxi.gamebox",
					"com.lihuoyouxi.gamebox.ui.QuickLoginActivity");
			// The outcome returns to the host activity's onActivityResult under request code 9629.
			activity.startActivityForResult(intent, 9629);
		}catch(ActivityNotFoundException navf){
			Logger.msg(navf.getLocalizedMessage());
			Toast.makeText(activity,"请下载最新版本的盒子使用此功能",Toast.LENGTH_SHORT).show();
		}

		}else{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_uri_browsers = Uri.parse("http://api.sdkhost.example/cdcloud2/welcome/box?ag=" + WancmsSDKAppService.agentId);
			intent.setData(content_uri_browsers);
			activity.startActivity(intent);
		}
	}

	public View getView(){
		return view;
	}

}
