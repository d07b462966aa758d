/*
 * Holds the views of one offer row in a RecyclerView. They are looked up once in the constructor
 * so binding code can set them through the public fields without repeated findViewById calls.
 */
package com.torvifen.norlarel.helpers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvifen.norlarel.R;

public class ViewHolder extends RecyclerView.ViewHolder
{
    public RelativeLayout 	layoutContainer;
    public ImageView	  	imgOffertThumb;
    public ImageView        imgHeart;
    public LinearLayout     ll_gain;
    public TextView 	  	txtProductName;
    public TextView 	  	txtDetail;
    public TextView 	  	txtGain;
    public TextView         labelGain;
    public ImageView        imgCumulable;
    public ImageView        imgNPezzi;
    public ImageView        imgScad;

    /**
     * Starts false for each new holder, and the holder itself never changes it; binding code reads
     * and sets it.
     */
    public boolean favorite = false;

    public ImageView imgRemove;

    /**
     * Each id is looked up in the inflated row, so an id missing from that layout leaves its field
     * null and any use of it throws.
     */
    public ViewHolder(View view)
    {
        super(view);
        layoutContainer = (RelativeLayout) view.findViewById(R.id.rl_Container);
        labelGain       = (TextView) view.findViewById(R.id.labelGain);
        txtGain         = (TextView) view.findViewById(R.id.txtGain);
        txtProductName 	= (TextView) view.findViewById(R.id.txtProductName);
        txtDetail 	    = (TextView) view.findViewById(R.id.txtDetails);
        imgOffertThumb 	= (ImageView) view.findViewById(R.id.imgOffertThumb);
        ll_gain         = (LinearLayout) view.findViewById(R.id.ll_gain);
        imgHeart        = (ImageView) view.findViewById(R.id.imgHeart);
        imgCumulable    = (ImageView) view.findViewById(R.id.img_main_cum);
        imgNPezzi       = (ImageView) view.findViewById(R.id.img_main_pezzi);
        imgScad         = (ImageView) view.findViewById(R.id.img_main_scad);
        imgRemove       = (ImageView) view.findViewById(R.id.imgRemove);
    }
}
