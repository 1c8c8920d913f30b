/*
 * Abstract click listener whose subclasses must supply a root view, and which holds shared
 * inflater and view fields.
 */
package com.valnonor.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseClickHandler implements View.OnClickListener {
	
	public LayoutInflater inflater;
	public View view;

	public abstract View getRootView();
	
}
