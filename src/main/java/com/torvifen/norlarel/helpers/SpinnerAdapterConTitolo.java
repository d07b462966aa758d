/*
 * Adapts strings for a spinner in which the item at one index is left out of the dropdown but can
 * still show as the selected value. The builder puts a title at index 0 and hides that index.
 */
package com.torvifen.norlarel.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapterConTitolo extends ArrayAdapter<String> 
{
private int hidingItemIndex;; 

/**
 * Copies the items after the title, so each original index shifts up by one.
 */
public static SpinnerAdapterConTitolo SpinnerAdapterConTitoloBuilder(Context context, int resource, List<String> objects, String title){
    List<String> lst = new ArrayList<String>(objects.size());
    lst.add(title);
    for(String item : objects) lst.add(item);
    return new  SpinnerAdapterConTitolo(context, resource, lst,0);

}
public SpinnerAdapterConTitolo(Context context, int resource, List<String> objects, int hidingItemIndex) {
	super(context, resource, objects);
	this.hidingItemIndex = hidingItemIndex;
}




@Override
public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
	
	View v;
	
	if (position == hidingItemIndex) {
		TextView tv = new TextView(getContext());
		tv.setVisibility(View.GONE);
		tv.setHeight(0);
		v = tv;
	} else
	{
		// Passing null instead of cnvtView keeps the zero-height hidden row from being reused as a
		// visible item.
		v =  super.getDropDownView(position, null, prnt);
	}

	return v;
	}}
