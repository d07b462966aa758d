/*
 * Holds the views of one brand cell in a RecyclerView. They are found once in the constructor,
 * next to a favorite flag that starts false for binding code to use.
 */
package com.torvifen.norlarel.helpers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.norlarel.R;

public class ViewHolderBrands extends RecyclerView.ViewHolder {
    public LinearLayout 	ll_cont;
    public ImageView	  	imgYourBrand;
    public ImageView        imgHeart;
    public TextView 	  	txtYourBrandName;
    public TextView 	  	txtNumberActivePromotion;

    public boolean favorite = false;

    /**
     * Looks up every field in the inflated cell; an id the layout lacks leaves its field null.
     */
    public ViewHolderBrands(View view) {
        super(view);
        ll_cont                     = (LinearLayout) view.findViewById(R.id.cell_yourBrand);
        imgHeart                    = (ImageView) view.findViewById(R.id.imgHeart);
        txtYourBrandName            = (TextView) view.findViewById(R.id.txtYourBrandName);
        txtNumberActivePromotion    = (TextView) view.findViewById(R.id.txtNumberActivePromotion);
        imgYourBrand                = (ImageView) view.findViewById(R.id.imgYourBrand);
    }
}
