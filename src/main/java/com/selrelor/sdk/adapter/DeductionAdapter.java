/*
 * Shows deduction coupons in a list view, one inflated row per DeductionInfo, with the coupon's
 * value, its threshold and whether it is usable. The list is held by reference, so changes to it
 * appear once the view refreshes.
 */
package com.selrelor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrelor.sdk.domain.DeductionInfo;
import com.selrelor.sdk.util.MResource;

import java.util.List;

/**
 * 抵扣券列表
 */
public class DeductionAdapter extends BaseAdapter {
    private final Context context;
    private final List<DeductionInfo> list;

    public DeductionAdapter(Context context, List<DeductionInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only for null, so both
        // texts below must be reset for every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "wancms_deduction_item"), null);
        }
        // For example, coupon_money "10" and full_money "100" read 10元抵扣券（满100元可用）; av "1" shows
        // 可用, and any other value, null included, shows 不可用.
        DeductionInfo info = list.get(position);
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_item_money")))
                .setText(info.getCoupon_money() + "元抵扣券（满" + info.getFull_money() + "元可用）");
        ((TextView) convertView.findViewById(MResource.getIdByName(context, "id", "deduction_item_state")))
                .setText("1".equals(info.getAv()) ? "可用" : "不可用");
        return convertView;
    }
}
