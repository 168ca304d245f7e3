/*
 * Abstract click-listener base that holds a layout inflater and a root view for subclasses.
 */
package com.selrelor.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseInflatedView implements View.OnClickListener {

  public LayoutInflater layoutInflater;

  public View rootView;

}
