/*
 * Shows a sheet of deductions for the current user and order amount and passes the one the user
 * picks to a listener. setDeductionParams supplies the listener and the amount. onCreateDialog
 * builds the dialog, finds the views in initViews and, in initList, binds a DeductionAdapter over
 * the deductions list and starts loadDeductions. That task posts user, game, agent and app ids
 * plus the amount to SdkApiClient.getCoupons. Back on the main thread, it appends the returned
 * items to the same list and refreshes the adapter. Tapping an available item hands it to the
 * listener and dismisses the sheet.
 */
package com.selrelor.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelor.sdk.WancmsSDKAppService;
import com.selrelor.sdk.adapter.DeductionAdapter;
import com.selrelor.sdk.domain.DeductionInfo;
import com.selrelor.sdk.domain.ResultCode;
import com.selrelor.sdk.domain.SetOnSelectDeduction;
import com.selrelor.sdk.util.MResource;
import com.selrelor.sdk.util.SdkApiClient;
import com.selrelor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeductionFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * The adapter and the load task share this one list; loads only append, so each further
     * loadDeductions call adds the returned items again.
     */
    private List<DeductionInfo> deductions = new ArrayList<DeductionInfo>();
    private ListView listView;
    private DeductionAdapter adapter;
    private TextView boxText;
    private SetOnSelectDeduction selectListener;
    private TextView disabledText;
    private TextView useText;
    private RelativeLayout disabledLayout;
    private RelativeLayout useLayout;
    private View disabledView;
    private View userView;
    private Context context;
    private Dialog dialog;
    private ImageView closeButton;
    /**
     * Sent as "mm" in the coupon request; it stays 0.00 unless setDeductionParams runs before the
     * dialog is created.
     */
    private Double money = 0.00;

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        this.context = getActivity();
        // Style and layout are resolved by name at runtime and must exist in the host app's
        // resources.
        this.dialog = new Dialog(getActivity(), MResource.getIdByName(context, "style", "style_dialog"));
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(MResource.getIdByName(context, "layout", "wancms_fragment_deduction"));
        this.dialog.setCanceledOnTouchOutside(true);
        // Bottom-anchored sheet spanning the full width
        Window dialogWindow = this.dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(lp);
        // initViews must come first, since initList binds the adapter to the listView that
        // initViews finds.
        initViews();
        initList();

        return this.dialog;
    }

    public void loadDeductions() {
        AsyncTask<Void, Void, ResultCode> mTask = new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... unused) {
                JSONObject obj = new JSONObject();
                try {
                    // Runs off the main thread and reads WancmsSDKAppService.userInfo, so a user
                    // must already be set there.
                    obj.put("z", WancmsSDKAppService.userInfo.username);
                    obj.put("e", WancmsSDKAppService.gameId);
                    obj.put("f", WancmsSDKAppService.agentId);
                    obj.put("b", WancmsSDKAppService.appId);
                    obj.put("mm", getMoney());
                } catch (JSONException e) {
                    // A put failure is only logged; the request still goes out with the keys added
                    // before it.
                    e.printStackTrace();
                }
                return SdkApiClient.getInstance(getDialogContext()).getCoupons(obj.toString());
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // An empty or missing list leaves the sheet as it was.
                if (result.Dedumdatas != null && result.Dedumdatas.size() > 0) {
                    getDeductions().addAll(result.Dedumdatas);
                    getAdapter().notifyDataSetChanged();
                }
            }
        };
        mTask.execute();
    }

    /**
     * Call before the dialog is shown: the load started in onCreateDialog sends money, and
     * onItemClick calls selectListener.
     */
    public void setDeductionParams(SetOnSelectDeduction setOnSelectDeduction, Double money) {
        this.selectListener = setOnSelectDeduction;
        this.money = money;
    }

    private void initList() {
        adapter = new DeductionAdapter(context, deductions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadDeductions();
    }

    private void initViews() {
        closeButton = (ImageView) this.dialog.findViewById(MResource.getIdByName(this.context, "id", "deduction_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.disabledLayout = (RelativeLayout) this.dialog.findViewById(MResource.getIdByName(this.context, "id", "fragment_deduction_rl_disabled"));
        this.useLayout = (RelativeLayout) this.dialog.findViewById(MResource.getIdByName(this.context, "id", "fragment_deduction_rl_use"));
        this.disabledView = this.dialog.findViewById(MResource.getIdByName(this.context, "id", "fragment_deduction_view_disabled"));
        this.userView = this.dialog.findViewById(MResource.getIdByName(this.context, "id", "fragment_deduction_view_user"));
        this.disabledText = (TextView) this.dialog.findViewById(MResource.getIdByName(this.context, "id", "fragment_deduction_tv_disabled"));
        this.useText = (TextView) this.dialog.findViewById(MResource.getIdByName(this.context, "id", "fragment_deduction_tv_use"));
        this.boxText = (TextView) this.dialog.findViewById(MResource.getIdByName(this.context, "id", "deduction_box"));
        this.listView = (ListView) this.dialog.findViewById(MResource.getIdByName(this.context, "id", "fragment_deduction_listview"));
       this.boxText.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               Bundle bundle = new Bundle();
               bundle.putInt("actionId", 9);
               // Opens the game box with actionId 9 and leaves this sheet open.
               SdkUtils.openGameBox(getDialogContext(), bundle);
           }
       });
    }

    public Context getDialogContext() {
        return this.context;
    }

    public Double getMoney() {
        return this.money;
    }

    public List<DeductionInfo> getDeductions() {
        return this.deductions;
    }

    public DeductionAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only available deductions ("av" == "1") can be selected
        if (this.deductions.get(position).getAv().equals("1")) {
            // The chosen item goes to the listener before the sheet is dismissed; taps on other
            // items change nothing and keep it open.
            this.selectListener.getDeduction(deductions.get(position));
            dismiss();
        }
    }
}
