/*
 * Feeds a RecyclerView with promotion cards that follow two fixed-height padding rows, so list
 * position p shows promotion p-2. Binding fills each card's reward badge, warning icons and heart
 * state from a TFPromotion. It also wires the heart to wish-list add or remove calls, and the card
 * to a detail screen that uses shared-element transition names. Both wish-list paths share the
 * singleton progress dialog, update the heart on success and ask the host fragment to reload its
 * contents. Until reloadData supplies a list, only the two padding rows exist.
 */
package com.torvifen.norlarel.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.components.ImageAnimators;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.fragments.shopwindow.DettaglioProdottoFragment;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFListUpdate;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.shopwindow.TFWishList;
import it.norlarel.sdk.model.user.TFUser;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PromotionRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> 
{
	/**
	 * Stays null until reloadData is called; getItemCount treats null as zero promotions.
	 */
	private List<TFPromotion> promotionList;
	/**
	 * Supplies activity, resources, the Glide lifecycle, navigation and reloadContents; reloadData
	 * can replace it.
	 */
	private TFFragment hostTFFragment;
    /**
     * Added to 52dp, after that is converted to pixels, to set the height of each padding row.
     */
    private int topPadding;
    private TFUserManager userManager;
    private TFShopWindowManager shopWindowManager;

    private final int VIEW_PADDING=0;
    private final int VIEW_PROMOTION_CARD=1;
    
    @Override
	public int getItemViewType(int position) {
    	// Positions 0 and 1 are padding rows; position 2 and every later one is a card.
    	return position<=1 ? VIEW_PADDING : VIEW_PROMOTION_CARD;
	}

	public PromotionRecyclerAdapter(TFFragment hostTFFragment, int topPadding)
	{
		this.hostTFFragment=hostTFFragment;
        this.topPadding = topPadding;
        // The fragment must already be attached when the adapter is built, because both managers
        // come from its activity's Application cast to App.
        userManager = ((App)hostTFFragment.getActivity().getApplication()).getTFUserManager();
        shopWindowManager = ((App) hostTFFragment.getActivity().getApplication()).getTfShopWindowManager();
	}

	/**
	 * Builds a warning popup whose positive button opens profile editing for the given user; it
	 * returns silently when there is no MainActivity to host it.
	 */
	private void showMissingProfilingPopup(final TFUser tFuser) {
        MainActivity hostActivity = hostTFFragment.getMainActivity();
        if (hostActivity == null) {
            return;
        }
        PopupFragment errorPopup = new PopupFragment.Builder()
                .setTitle(hostTFFragment.getString(R.string.dialog_general_warning))
                .setSubtitle(hostTFFragment.getString(R.string.dialog_no_profiling_title))
                .setNegativeButtonString(hostTFFragment.getString(R.string.dialog_general_cancel))
                .setPositiveButtonString(hostTFFragment.getString(R.string.dialog_no_profiling_update_profiling))
                .build();

        errorPopup.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
            @Override
            public void dismissButtonPressed() {
                // do nothing on dismiss
            }

            @Override
            public void negativeButtonPressed() {
                // do nothing on cancel
            }

            @Override
            public void positiveButtonPressed() {
                // Looked up again and null-checked when the button is pressed, which happens after
                // the popup was built.
                MainActivity mainActivity = hostTFFragment.getMainActivity();
                if (mainActivity != null) {
                    mainActivity.showModificaDatiFragment(tFuser);
                }
            }
        });
        hostActivity.showPopupFragment(errorPopup);
    }

    private void addPromoToWishList(final ViewHolder holder, final TFPromotion tfPromotion) {
        // A user who is not logged in is sent to login, and no progress dialog is shown.
        if (!TFCore.getInstance().isLogged()) {
            hostTFFragment.getMainActivity().showLoginActivity();
        } else {
            ProgressDialogManager.getInstance().showProgressDialog(hostTFFragment.getActivity());
            userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>() {
                @Override
                public void onSuccess(TFUser tfUser) {
                    // Only an explicit false blocks the add; a null user or a null flag is treated
                    // as allowed. For example, a flag of false leads to the profiling popup.
                    if (tfUser == null || tfUser.getCheckPrivacy3() == null || tfUser.getCheckPrivacy3()) {
                        TFListUpdate tfListUpdatePromo = new TFListUpdate(tfPromotion.getPromotionId(), TFUpdateAction.ADD, TFItem.TFType.PROMO);
                        shopWindowManager.updateWishList(Arrays.asList(tfListUpdatePromo), new TFCallback<TFWishList>() {
                            @Override
                            public void onSuccess(TFWishList response) {
                                // The dialog is dismissed before the heart is set to full and the
                                // host reloads.
                                ProgressDialogManager.getInstance().dismissProgressDialog();
                                holder.imgHeart.setImageResource(R.drawable.ico_heart_full);
                                holder.favorite = true;
                                hostTFFragment.reloadContents();
                            }

                            @Override
                            public void onFail(TFError error) {
                                ProgressDialogManager.getInstance().dismissProgressDialog();
                                FragmentActivity activity = hostTFFragment.getActivity();
                                if (activity != null) {
                                    // Errors from showing the toast are ignored, so a failed toast
                                    // cannot break the callback.
                                    try {
                                        Utils.showToastError(activity, error);
                                    } catch (Exception ignored) { }
                                }
                            }
                        });
                    } else {
                        // The dialog is closed before the popup asking for profile data is shown.
                        ProgressDialogManager.getInstance().dismissProgressDialog();
                        showMissingProfilingPopup(tfUser);
                    }
                }

                // When fetching the user fails, only the dialog is dismissed; no message is shown
                // and the heart is unchanged.
                @Override
                public void onFail(TFError error) { ProgressDialogManager.getInstance().dismissProgressDialog(); }
            });
        }
    }

    /**
     * Reached only when holder.favorite is true; no login or privacy check is made here, and a
     * failure leaves the heart as it was without any message.
     */
    private void removePromoFromWishList(final ViewHolder holder, final TFPromotion tfPromotion) {
        ProgressDialogManager.getInstance().showProgressDialog(hostTFFragment.getActivity());
        TFListUpdate tfListUpdatePromo = new TFListUpdate(tfPromotion.getPromotionId(), TFUpdateAction.REMOVE, TFItem.TFType.PROMO);
        shopWindowManager.updateWishList(Arrays.asList(tfListUpdatePromo), new TFCallback<TFWishList>() {
            @Override
            public void onSuccess(TFWishList response) {
                holder.imgHeart.setImageResource(R.drawable.ico_heart_empty);
                holder.favorite = false;
                hostTFFragment.reloadContents();
                ProgressDialogManager.getInstance().dismissProgressDialog();
            }

            @Override
            public void onFail(TFError error) { ProgressDialogManager.getInstance().dismissProgressDialog(); }
        });
    }

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) 
	{	
		View itemView =null;
        // Padding rows and cards inflate different layouts, chosen by the type from
        // getItemViewType.
        if(viewType==VIEW_PADDING){
        	itemView = LayoutInflater
			.from(viewGroup.getContext())
			.inflate(R.layout.cell_offert_padding, viewGroup, false);
        }else{
        	itemView = LayoutInflater
			.from(viewGroup.getContext())
			.inflate(R.layout.cell_offert, viewGroup, false);
        }
		return new ViewHolder(itemView);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) 
	{	Resources appResources = hostTFFragment.getResources();
		// For example, topPadding 100 on a density-2 screen gives 100 + 104 = 204 pixels.
		int promoHeightPx = topPadding + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52f, appResources.getDisplayMetrics());
		
		
		if(position<=1){
			ViewGroup.LayoutParams params = holder.layoutContainer.getLayoutParams();
			params.height =promoHeightPx;
			holder.layoutContainer.setLayoutParams(params);
		}else{
			
			// Subtracts the two padding rows, so position 2 maps to index 0.
			final TFPromotion promo = promotionList.get(position-2);
			
			// There are three badge styles: CJP shows the reward message on up to two lines, TFP
			// shows points, and any other type shows a euro amount.
			if(TFRewardType.CJP.equals(promo.getRewardType())){
				holder.ll_gain.setBackground(hostTFFragment.getResources().getDrawable(R.drawable.bg_violet_promo));
				holder.labelGain.setText(hostTFFragment.getResources().getString(R.string.promo_title_tifrutta));
				holder.txtGain.setSingleLine(false);
				holder.txtGain.setMaxLines(2);
				holder.txtGain.setText(promo.getRewardMessage());
				holder.txtGain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}else if(TFRewardType.TFP.equals(promo.getRewardType())){
				holder.ll_gain.setBackground(hostTFFragment.getResources().getDrawable(R.drawable.bg_blue_promo));
				holder.labelGain.setText(hostTFFragment.getResources().getString(R.string.promo_title_point));
				// The cast truncates the value, so 12.9 points shows as "12".
				holder.txtGain.setText(String.valueOf((int)promo.getPointsReward()));
				holder.txtGain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			}else{
				holder.ll_gain.setBackground(hostTFFragment.getResources().getDrawable(R.drawable.bg_orange_promo));
				// The pattern always gives two decimals, for example 5 becomes "5.00"; the decimal
				// separator follows the default locale.
				DecimalFormat df = new DecimalFormat("0.00");
				holder.labelGain.setText(hostTFFragment.getResources().getString(R.string.promo_title_tifrutta));
				holder.txtGain.setSingleLine(true);
				holder.txtGain.setMaxLines(1);
				holder.txtGain.setText(df.format(promo.getEurosReward())+" €");
				
				// "5.00 €" has six characters and keeps 24sp, while "12.50 €" has seven and drops
				// to 18sp so it fits.
				if(holder.txtGain.getText().toString().length()>6){
					holder.txtGain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}else{
					holder.txtGain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				}
			}
			
			holder.txtProductName.setText(promo.getTitle());
			holder.txtDetail.setText(promo.getSubtitle());
			// Holders are reused, so the heart, the remove icon and the flag are reset before this
			// promotion's state is applied.
			holder.favorite=false;
			holder.imgHeart.setImageResource(R.drawable.ico_heart_empty);
			holder.imgRemove.setVisibility(View.GONE);
			
			//se la data corrente +2 giorni è > della data di scadenza, mostro l'immagine per il rischio scadenza convalida
			if((new Date().getTime()) > Utils.getReverseDateInLocalTime(promo.getEndDate()).getTime()-(DateUtils.DAY_IN_MILLIS*2)){
				holder.imgScad.setVisibility(View.VISIBLE);
			}else{
				holder.imgScad.setVisibility(View.GONE);
			}
			
			//verifico se la promozione è  cumulabile e setto il flag
			if(promo.isNotCumulable()){
				holder.imgCumulable.setVisibility(View.VISIBLE);
			}else{
				holder.imgCumulable.setVisibility(View.GONE);
			}
			
			//verifico se la promozione ha il limite di utilizzo basso e setto il flag
			if(promo.getRewardLimitNumeric()<=100){
				holder.imgNPezzi.setVisibility(View.VISIBLE);
			}else{
				holder.imgNPezzi.setVisibility(View.GONE);
			}
			
			holder.imgHeart.setImageResource(R.drawable.ico_heart_empty);
			holder.favorite=false;
			// The final heart state comes from isPreferred; after a later add or remove, the flag
			// is changed locally until reloadContents rebinds.
			if (promo.isPreferred()) {
				holder.imgHeart.setImageResource(R.drawable.ico_heart_full);
				holder.favorite=true;
			}
			
			// Captures this promotion and this holder; binding again replaces the listener, so a
			// reused holder never acts on an old promotion.
			holder.imgHeart.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					if (holder.favorite) { removePromoFromWishList(holder,promo); }
					else { addPromoToWishList(holder,promo); }
				}
			});
	        
	        // The placeholder shows while loading; any exception from starting the load is ignored
	        // and leaves the view as it was.
	        try {
	        	Glide.with(hostTFFragment)
					.load(promo.getPromotionImageUrl())
					.asBitmap()
					.encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 100))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.ti_frutta_logo)
					.animate(ImageAnimators.getImageOvershoot())
		    		.into(holder.imgOffertThumb);
	        } catch (Exception ex) {
	        }
	        
	        // Prefixing each name with the promotion id keeps the names distinct for each card.
	        ViewCompat.setTransitionName(holder.ll_gain, promo.getPromotionId()+"_ll_gain");
	        ViewCompat.setTransitionName(holder.imgOffertThumb, promo.getPromotionId()+"_imgOffertThumb");
	        ViewCompat.setTransitionName(holder.txtProductName, promo.getPromotionId()+"_txtProductName");
	        
	        holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view) 
				{
					
					if(holder.imgOffertThumb.getDrawable()!=null){
						holder.imgOffertThumb.setDrawingCacheEnabled(true);
						Bitmap.createBitmap(holder.imgOffertThumb.getDrawingCache());
						holder.imgOffertThumb.setDrawingCacheEnabled(false);
					}
					
					// Opens the detail screen for this promotion and passes the thumbnail, badge
					// and title as shared-element views.
					hostTFFragment.getMainActivity().showDettaglioProdottoFragment(
							DettaglioProdottoFragment.newInstance(promo.getPromotionId()), 
							holder.imgOffertThumb, holder.ll_gain, holder.txtProductName);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Always counts the two padding rows, so five promotions give seven items.
		return promotionList!=null ? 2+promotionList.size() : 2;
	}

	@Override
	public void onViewRecycled(@NonNull ViewHolder holder) {
		// Clearing cancels any pending Glide load, so a reused ImageView does not later receive
		// another promotion's image.
		if (holder.imgOffertThumb!=null) {
			Glide.clear(holder.imgOffertThumb);
		}
	}
	
	/**
	 * Stores the given list reference and replaces the host, then rebinds every row.
	 */
	public void reloadData(TFFragment hostTFFragment, List<TFPromotion> promoList){
		this.promotionList=promoList;
		this.hostTFFragment = hostTFFragment;
		notifyDataSetChanged();
	}
}
