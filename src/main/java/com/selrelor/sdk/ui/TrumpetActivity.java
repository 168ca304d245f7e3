/*
 * Shows the sub-accounts of the logged-in main account, lets the player add one and log in as one.
 * onCreate creates the shared list first and then builds the views, so the adapter wraps that same
 * list. loadUserList then fills the list from the server, and addUser replaces its contents after
 * a successful add. Tapping a row stores that row's username in WancmsSDKAppService.userInfo and
 * calls loginUser. On success, loginUser starts WancmsSDKAppService with a login_success extra and
 * hands a LogincallBack to the static loginListener. Each network call runs in an AsyncTask whose
 * onPostExecute updates the UI on the main thread.
 */
package com.selrelor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.WancmsSDKManager;
import com.selrelor.sdk.domain.LogincallBack;
import com.selrelor.sdk.domain.OnLoginListener;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.domain.TrumpetResult;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小号登录页面
 */
public class TrumpetActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public TextView usernameView;
    public ListView listView;
    public Button addButton;
    public TextView finishView;
    public TextView activityText;
    public TextView fanliText;
    /**
     * Created in onCreate before initViews and passed to the adapter by reference. Later changes
     * go through clear and addAll on this same object, so assigning a new list here would leave
     * the adapter showing the old one.
     */
    public List<TrumpetResult.DataBean> dataList;
    public TrumpetAdapter adapter;
    /**
     * Static, so a caller sets it through setLoginListener before launch and it outlives the page.
     * The success path of loginUser and the finish button both read it.
     */
    public static OnLoginListener loginListener;

    public static OnLoginListener getLoginListener() {
        return loginListener;
    }

    public static List<TrumpetResult.DataBean> getDataList(TrumpetActivity activity) {
        return activity.dataList;
    }

    //打开当前界面
    public static void launch(Context activity) {
        Intent intent = new Intent(activity, TrumpetActivity.class);
        activity.startActivity(intent);
    }

    //设置登录回调
    public static void setLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    public static TrumpetAdapter getAdapter(TrumpetActivity activity) {
        return activity.adapter;
    }

    /**
     * 登录游戏
     * 根据小号名字登录
     */
    public void loginUser(final int i){
        // i is the tapped row. The success branch reads that row's login time, sign and username
        // from dataList, so the list must still hold that row when the reply arrives.
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... voids) {
                // No name is passed in this call. onItemClick puts the chosen username into
                // WancmsSDKAppService.userInfo.trumpetusername before calling loginUser.
                return SdkApiClient.getInstance(TrumpetActivity.this).trumpetLogin();
            }

            @Override
            public void onPostExecute(String mResultJsonStr) {
                // A null reply does nothing: no message, and the page stays open.
                if(mResultJsonStr != null) {
                    Logger.msg(mResultJsonStr);
                    try {
                        JSONObject rootObj = new JSONObject(mResultJsonStr);
                        // A code below 1 drops the chosen sub-account name, closes this page and
                        // reopens the main login list with skipAutoLogin set.
                        if (rootObj.getInt("a") < 1) {//判断是否无效
                            Toast.makeText(TrumpetActivity.this, rootObj.getString("b"), Toast.LENGTH_SHORT).show();
                            WancmsSDKAppService.userInfo.trumpetusername = "";
                            finish();
                            WancmsSDKAppService.skipAutoLogin = true;
                            WancmsSDKManager.getInstance(TrumpetActivity.this, null).showLogin(TrumpetActivity.this,
                                    WancmsSDKManager.getInstance(TrumpetActivity.this, null).loginListener);
                        }else {
                            // For a code of 1 or more, the session is marked logged in and the
                            // service is started with the success extra. The callback is then
                            // built from the tapped row.
                            LogincallBack loginResult = new LogincallBack();
                            WancmsSDKAppService.loggedIn = true;
                            final Intent intent1 = new Intent(TrumpetActivity.this, WancmsSDKAppService.class);
                            intent1.putExtra("login_success", "login_success");
                            startService(intent1);
                            // getLogin_time must be a string that Long.parseLong reads as a whole
                            // number, for example "1234" becomes 1234L. Only JSONException is
                            // caught around this block.
                            loginResult.logintime = Long.parseLong(TrumpetActivity.getDataList(TrumpetActivity.this).get(i).getLogin_time());
                            loginResult.sign = TrumpetActivity.getDataList(TrumpetActivity.this).get(i).getSign();
                            loginResult.username = TrumpetActivity.getDataList(TrumpetActivity.this).get(i).getUsername();
                            loginResult.RealNameType = WancmsSDKAppService.realNameType;
                            // loginListener must have been set through setLoginListener before
                            // this page opened. The page closes only after the callback returns.
                            TrumpetActivity.getLoginListener().loginSuccess(loginResult);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }.execute();
    }

    /**
     * 添加小号
     */
    public void addUser(final String nickname){
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                // The request body has keys z, c, e, f and x. They hold the main username, game
                // id, agent id, app id and the new nickname, which has already been checked as 1
                // to 8 characters.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", WancmsSDKAppService.userInfo.username);
                    jsonObject.put("c", WancmsSDKAppService.gameId);
                    jsonObject.put("e", WancmsSDKAppService.agentId);
                    jsonObject.put("f", WancmsSDKAppService.appId);
                    jsonObject.put("x", nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return SdkApiClient.getInstance(TrumpetActivity.this).addTrumpet(jsonObject.toString());
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // resultCode and its datas must be non-null here. A null code shows no message and
                // leaves the list untouched.
                if (resultCode.datas.getCode() != null) {
                    if (resultCode.datas.getCode().equals("1")) {
                        Toast.makeText(TrumpetActivity.this.getApplication(), "添加成功", Toast.LENGTH_SHORT).show();
                        // The rows in mdatas replace the current contents instead of being
                        // appended, so the list shows exactly what this reply returned.
                        TrumpetActivity.getDataList(TrumpetActivity.this).clear();
                        TrumpetActivity.getDataList(TrumpetActivity.this).addAll(resultCode.mdatas);
                        TrumpetActivity.getAdapter(TrumpetActivity.this).notifyDataSetChanged();
                    }else {
                        // Any code other than "1" shows the server's message, and the list is left
                        // unchanged.
                        Toast.makeText(TrumpetActivity.this.getApplication(), resultCode.datas.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        }.execute();
    }

    /**
     * 加载小号列表
     */
    public void loadUserList(){
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... voids) {
                // Same body as in addUser, but without the x nickname key.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("z", WancmsSDKAppService.userInfo.username);
                    jsonObject.put("c", WancmsSDKAppService.gameId);
                    jsonObject.put("e", WancmsSDKAppService.agentId);
                    jsonObject.put("f", WancmsSDKAppService.appId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return SdkApiClient.getInstance(TrumpetActivity.this).getTrumpetList(jsonObject.toString());
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // The log line runs before the null check, so resultCode.datas must already be
                // non-null here.
                Logger.msg("mDatas---------" + resultCode.datas.getCode());
                if (resultCode.datas.getCode() != null){
                    if (resultCode.datas.getCode().equals("1")){
                        // Rows are appended without clearing. onCreate calls this once, right
                        // after the list is created empty. A code other than "1" leaves the list
                        // empty and shows no message.
                        TrumpetActivity.getDataList(TrumpetActivity.this).addAll(resultCode.mdatas);
                        TrumpetActivity.getAdapter(TrumpetActivity.this).notifyDataSetChanged();
                    }
                }




            }
        }.execute();
    }

    public final void initViews() {
        // Each view is looked up by resource name through MResource at run time, so every name
        // used here must exist as an id in the application's resources.
        usernameView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_username"));
        // WancmsSDKAppService.userInfo.username must already be set, that is, the main account has
        // logged in before this page is launched.
        usernameView.setText(WancmsSDKAppService.userInfo.username);
        fanliText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_fanli_text"));
        activityText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_activity_text"));
        addButton = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_add"));
        finishView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_finish"));
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // skipAutoLogin is set before showLogin runs. Login is reopened on the activity
                // that WancmsSDKManager holds, with this page's static listener, and then this
                // page closes.
                WancmsSDKAppService.skipAutoLogin = true;
                WancmsSDKManager.getInstance(null, null).showLogin(WancmsSDKManager.getInstance(null, null).activity,
                        TrumpetActivity.getLoginListener());
                finish();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new EditText is built on each click, so every dialog starts empty.
                final EditText et = new EditText(TrumpetActivity.this);
                new AlertDialog.Builder(TrumpetActivity.this).setTitle("添加小号")
                        .setView(et)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Accepted names are 1 to 8 characters after trimming. "abcdefgh"
                                // passes, and "abcdefghi" (9) is refused.
                                String mInputTrumpet = et.getText().toString().trim();
                                //判断是否输入内容
                                if (mInputTrumpet.equals("")){
                                    Toast.makeText(TrumpetActivity.this.getApplication(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                                }else if (mInputTrumpet.length()>8){
                                    Toast.makeText(TrumpetActivity.this.getApplication(), "昵称长度不能超过8位", Toast.LENGTH_SHORT).show();
                                }else {
                                    addUser(mInputTrumpet);
                                }
                            }
                        }).create().show();
            }
        });
        listView = (ListView) findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_listview"));
        // The adapter is given the same list object as dataList, which is why onCreate has to
        // create dataList before calling initViews.
        adapter = new TrumpetAdapter(this,this.dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //福利
        fanliText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler and the one below differ only in the actionId they put in the
                // Bundle: 6 for the 福利 text and 7 for the 活动 text.
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 6);
                SdkUtils.openGameBox(TrumpetActivity.this, bundle);
            }
        });
        //活动
        activityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionId", 7);
                SdkUtils.openGameBox(TrumpetActivity.this, bundle);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(), "layout", "wancms_activity_trumpet"));
        // Must come before initViews, which hands this list to the adapter, and before
        // loadUserList, which fills it.
        this.dataList = new ArrayList<>();
        initViews();
        loadUserList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //把当前点击的小号给小号登录
        WancmsSDKAppService.userInfo.trumpetusername = dataList.get(i).getUsername();
        //登录
        loginUser(i);
    }

    /**
     * 适配器
     */
    public class TrumpetAdapter extends BaseAdapter{

        /**
         * The adapter keeps its own reference to the activity's list. getCount reads that list's
         * size on every refresh, so notifyDataSetChanged after changing the list is enough to
         * redraw.
         */
        public Context context;
        public List<TrumpetResult.DataBean> dataList;
        public TrumpetAdapter(Context context, List<TrumpetResult.DataBean> dataList){
            this.dataList = dataList;
            this.context = context;
        }
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row's data. getItemId does the same.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A row is inflated only when no recycled view is supplied. A recycled view already
            // carries its ViewHolder in its tag, so the id lookup is skipped.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(MResource.getIdByName(TrumpetActivity.this.getApplication(), "layout",
                        "ttw_trumpet_list"), null);
                viewHolder = new ViewHolder();

                viewHolder.nameView = (TextView) convertView.findViewById(MResource.getIdByName(TrumpetActivity.this.getApplication(), "id",
                        "lv_trumpet_username"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows display the nickname, while loginUser and onItemClick work with the username of
            // the same row.
            viewHolder.nameView.setText(dataList.get(i).getNickname());
            return convertView;
        }

        public class ViewHolder {
            public TextView nameView;
        }
    }
}
