/*
 * Fragment base that only holds payment state for subclasses to fill in, such as views, the
 * original and discounted amounts and a cid defaulting to "0"; view creation is left to Fragment.
 */
package com.selrelor.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseFragment extends Fragment {
	public Context context;
	public TextView infoView;
	public TextView valueView;
	public double amount;
	public double discountedAmount;
	public String cid = "0";
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		return super.onCreateView(layoutInflater, viewGroup, bundle);
	}
}
