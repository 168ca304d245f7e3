/*
 * Builds the username and password login form, checks the input and passes credentials to a
 * LoginActivity.CredentialListener. The constructor inflates the layout, wires each control and
 * then starts an async load that fills in the most recent saved username. Saved accounts live in
 * LocalAccountDb. toggleAccountList reloads them into the shared users list, which backs both
 * AccountAdapter and the item clicks of a popup built on first use. Deleting a row removes it from
 * the database and from that list. The agreed flag links the agreement toggle to the submit check.
 */
package com.selrelor.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelor.sdk.db.LocalAccountDb;
import com.selrelor.sdk.domain.WancmsUserInfo;
import com.selrelor.sdk.floatwindow.FloatWebActivity;
import com.selrelor.sdk.ui.LoginActivity;
import com.selrelor.sdk.util.DensityUtil;
import com.selrelor.sdk.util.Logger;
import com.selrelor.sdk.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class OrdinaryLoginView {

  /**
   * The listener is captured by the submit handler, not stored in a field.
   */
  public OrdinaryLoginView(Activity act, LoginActivity.CredentialListener listener) {
    activity = act;
    contentView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "login_ordinary"),
        null);
    forgotPasswordView = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));
    forgotPasswordView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openWebPage("忘记密码", "http://api.sdkhost.example/appview/User/forgetpwd");
      }
    });
    passwordInput = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
    usernameInput = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id", "et_username"));
    // Orientation is read once, at construction, and is used only for logging in
    // toggleAccountList.
    portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    userSelectIcon = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "iv_userselect"));
    userSelectIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The open image goes first, so the toggle can set the closed one when no list shows.
        userSelectIcon.setImageResource(MResource.getIdByName(activity, "drawable", "sign_down_1"));
        toggleAccountList(v);
      }
    });

    agreeIcon = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "iv_agree"));
    agreeIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // Each tap flips agreed and swaps the checkbox image. The flag starts false, so the first
        // tap marks agreement.
        if (agreed) {
          OrdinaryLoginView.this.agreed = false;
          agreeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_corner_square"));
        } else {
          OrdinaryLoginView.this.agreed = true;
          agreeIcon.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_crossout"));
        }
      }
    });

    agreementView = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "tv_user_aggrement"));
    agreementView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(activity, FloatWebActivity.class);
        intent.putExtra("title", "用户隐私协议");
        intent.putExtra("url", "http://api.sdkhost.example/sdkapicoupon/Agreement/xieyi");
        activity.startActivity(intent);
      }
    });

    submitButton = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run in the order agreement, password, username, so only the first failure is
        // toasted. Fields are compared untrimmed, so input made only of spaces passes.
        if (!agreed) {
          Toast.makeText(activity, "请先同意用户隐私协议", Toast.LENGTH_SHORT).show();
        } else if (passwordInput.getText().toString().equals("")) {
          Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (usernameInput.getText().toString().equals("")) {
          Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else {
          listener.onCredentials(usernameInput.getText().toString(), passwordInput.getText().toString());
        }
      }
    });
    // Runs last, after usernameInput is bound, because onPostExecute writes into it.
    loadLastUser();
  }

  public Activity activity;

  public View contentView;

  public TextView forgotPasswordView;

  public EditText passwordInput;

  public EditText usernameInput;

  public boolean portrait;

  public boolean checked = false;

  public boolean agreed = false;

  public ImageView userSelectIcon;

  public ImageView agreeIcon;

  public TextView agreementView;

  public TextView submitButton;

  public PopupWindow popupWindow;

  public AccountAdapter accountAdapter;

  /**
   * Replaced on each toggle that opens the list and shrunk in place by deletes; the adapter and
   * item clicks both index into it.
   */
  public List<WancmsUserInfo> users;

  /**
   * Set only when a popup row is tapped, and left unchanged when that account is deleted.
   */
  public WancmsUserInfo selectedUser;

  /**
   * Reads the newest saved account off the UI thread. A database exception is logged and treated
   * as no account, and a null result or empty username leaves the field untouched. Only the
   * username is filled, never the password.
   */
  public final void loadLastUser() {

    new AsyncTask<Void, Void, WancmsUserInfo>() {

      @Override
      public WancmsUserInfo doInBackground(Void... params) {

        WancmsUserInfo user = null;

        try {
          user = LocalAccountDb.getInstance(activity).getLatestAccount();
        } catch (Exception e) {
          Logger.msg("获取Sqilite错误:" + e.getMessage());
          e.printStackTrace();
        }
        return user;
      }

      @Override
      public void onPostExecute(WancmsUserInfo result) {
        if ((result != null) && !TextUtils.isEmpty(result.username)) {
          Logger.msg("showquick()执行了吗");
          usernameInput.setText(result.username);
        }
        super.onPostExecute(result);
      }
    }.execute();

  }

  /**
   * 切换历史账号和密码显示列表
   */
  public final void toggleAccountList(View v) {

    // A tap while the popup shows only closes it, and its dismiss listener then restores the
    // closed arrow.
    if ((popupWindow != null) && popupWindow.isShowing()) {
      popupWindow.dismiss();
    } else {
      if (users != null) {
        users.clear();
      }
      users = LocalAccountDb.getInstance(activity).getAllUsers();
      // With no saved accounts nothing is shown, and the open arrow set by the click handler is
      // switched back to closed.
      if ((users == null) || (users.size() == 0)) {
        userSelectIcon.setImageResource(MResource.getIdByName(activity, "drawable", "sign_down"));
        return;
      }
      if (accountAdapter == null) {
        accountAdapter = new AccountAdapter();
      }

      Logger.msg("isPortrait:" + portrait);
      // The popup is the password field's width plus 70 px, e.g. 500 px gives 570. The width is
      // fixed when the popup is first built, but the offset below is recomputed on each open.
      int width = passwordInput.getWidth() + 70;
      // The popup and its list are built once and reused; later opens only refresh the adapter,
      // since users now points to a new list.
      if (popupWindow == null) {

        View view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "wancms_pw_list"),
            null);
        ListView listView = (ListView) view.findViewById(MResource.getIdByName(activity, "id", "lv_pw"));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(accountAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Fills both fields from the tapped account; position indexes the current users list.
            popupWindow.dismiss();
            selectedUser = users.get(position);
            usernameInput.setText(selectedUser.username);
            passwordInput.setText(selectedUser.password);
            usernameInput.setEnabled(true);
          }
        });

        // Focusable, and with the background set below, a touch outside closes the popup and fires
        // the dismiss listener.
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

          @Override
          public void onDismiss() {
            userSelectIcon.setImageResource(MResource.getIdByName(activity, "drawable", "sign_down"));
          }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(view);

      } else {
        accountAdapter.notifyDataSetChanged();
      }

      // Shifts the popup left by its width less 42 dp, so its right edge lands 42 dp right of the
      // anchor's left edge. E.g. width 570 px and 42 dp = 126 px at density 3 give an x offset of
      // -444.
      popupWindow.showAsDropDown(v, -width + DensityUtil.dip2px(activity, 42), 0);
    }

  }

  public void fillCredentials(String username, String password) {
    usernameInput.setText(username);
    passwordInput.setText(password);
  }

  public View getView() {
    return contentView;
  }

  /**
   * Used by the forgot-password link. Unlike the agreement link's intent, this one adds
   * FLAG_ACTIVITY_NEW_TASK.
   */
  public void openWebPage(String title, String url) {
    Intent intent = new Intent(activity, FloatWebActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  /**
   * Reads the outer users field on each call, so it shows whichever list the last toggle loaded.
   */
  public class AccountAdapter extends BaseAdapter {

    /**
     * Overwritten on every getView; each row's click handler uses the position it captured, not
     * this field.
     */
    public ImageView deleteButton;

    @Override
    public int getCount() {
      return users.size();
    }

    @Override
    public Object getItem(int position) {
      return users.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
        view = ViewGroup.inflate(activity, MResource.getIdByName(activity, "layout", "wancms_pw_list_item"), null);
      }
      TextView username = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_username"));
      TextView tv_time = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "time"));
      // logintime holds Unix seconds as a string: "1700000000" parses to 1700000000 and becomes
      // 1700000000000 ms for Date. A non-numeric value throws NumberFormatException.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // 将字符串转为时间戳
      long time = Long.valueOf(users.get(position).logintime);

      // 将时间戳转为字符串
      tv_time.setText("最后登录:  " + sdf.format(new Date(time * 1000L)));// 单位秒

      deleteButton = (ImageView) view.findViewById(MResource.getIdByName(activity, "id", "ib_delete"));
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Deleting the account whose name matches the trimmed username field also clears both
          // fields.
          if (usernameInput.getText().toString().trim().equals(users.get(position).username)) {
            usernameInput.setText("");
            passwordInput.setText("");
          }
          // The database row goes first, then the list entry. The adapter refresh rebinds rows
          // with fresh positions, and an emptied list closes the popup.
          LocalAccountDb.getInstance(activity).deleteUser(users.get(position).username);
          users.remove(position);
          if (users.size() == 0) {
            popupWindow.dismiss();
          }
          if (accountAdapter != null) {
            accountAdapter.notifyDataSetChanged();
          }
        }
      });
      username.setText(users.get(position).username);

      return view;
    }
  }
}
