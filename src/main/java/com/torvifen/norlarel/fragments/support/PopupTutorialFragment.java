/*
 * Shows a full-screen tutorial popup for one ticket causal, with an optional background image.
 * newInstance packs the image bytes, the causal and two flags into the argument bundle, onCreate
 * reads them back, and onCreateView builds the view from them. Unless web-view-only is set, the
 * causal picks which image array the pager adapter gets. onDestroyView reads that adapter back
 * from the pager to tear down its web view, so it relies on onCreateView having set mViewPager
 * first.
 */
package com.torvifen.norlarel.fragments.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.helpers.TutorialPagerAdapter;
import com.torvifen.norlarel.utility.Utils;

public class PopupTutorialFragment extends TFFragment {

    private static final String ARG_PARAM_BG_IMAGE = "bgImage";
    private static final String ARG_PARAM_CAUSAL = "causal";
    private static final String ARG_PARAM_WEB_VIEW_ONLY = "webViewOnly";
    private static final String ARG_PARAM_TUTORIAL_ONLY = "tutorialOnly";

    private byte[] mBackgroundImage;
    private Utils.TicketCausal mTicketCausal;
    private boolean mWebViewOnly;
    private boolean mTutorialOnly;
    private ViewPager mViewPager;

    /**
     * Empty by default, so the adapter gets zero images whenever the switch in onCreateView leaves
     * it untouched.
     */
    private int[] mTutorialImages = new int[]{};


    /**
     * Three-argument form that passes false for tutorialOnly.
     */
    public static PopupTutorialFragment newInstance(byte[] bgImage, Utils.TicketCausal ticketCausal, boolean webViewOnly) {
        return newInstance(bgImage, ticketCausal, webViewOnly, false);
    }

    public static PopupTutorialFragment newInstance(byte[] bgImage, Utils.TicketCausal ticketCausal, boolean webViewOnly, boolean tutorialOnly) {
        PopupTutorialFragment fragment = new PopupTutorialFragment();
        Bundle args = new Bundle();
        // bgImage may be null, in which case onCreateView leaves the layout's own background in
        // place.
        args.putByteArray(ARG_PARAM_BG_IMAGE, bgImage);
        // Stored as Serializable and cast back to TicketCausal in onCreate, so the enum value
        // survives the fragment being recreated from its arguments.
        args.putSerializable(ARG_PARAM_CAUSAL, ticketCausal);
        args.putBoolean(ARG_PARAM_WEB_VIEW_ONLY, webViewOnly);
        args.putBoolean(ARG_PARAM_TUTORIAL_ONLY, tutorialOnly);
        fragment.setArguments(args);
        return fragment;
    }

    public PopupTutorialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, every field keeps its default: a null causal and image, and false
        // flags.
        if (getArguments() != null) {
            mBackgroundImage = getArguments().getByteArray(ARG_PARAM_BG_IMAGE);
            mTicketCausal = (Utils.TicketCausal) getArguments().getSerializable(ARG_PARAM_CAUSAL);
            mWebViewOnly = getArguments().getBoolean(ARG_PARAM_WEB_VIEW_ONLY);
            mTutorialOnly = getArguments().getBoolean(ARG_PARAM_TUTORIAL_ONLY);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_popup_tutorial, container, false);

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // Pads only the top, by the height Utils.statusBarHeight returns, so the content starts
        // below that band.
        view.setPadding(0, Utils.statusBarHeight(getResources()), 0, 0);

        ((TextView) view.findViewById(R.id.title)).setText(mTicketCausal.getDescrizione());

        if (mBackgroundImage != null) {
            // Decodes the whole array from offset 0. BitmapFactory returns null when the bytes are
            // not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(mBackgroundImage, 0, mBackgroundImage.length);
            view.setBackground(new BitmapDrawable(bitmap));
        }

        // With mWebViewOnly true, or a causal not listed here, mTutorialImages stays the empty
        // array from its field initializer.
        if (!mWebViewOnly) {
            switch (mTicketCausal) {
                case INFORMAZIONI_GENERALI:
                    mTutorialImages = TutorialPagerAdapter.mInformazioniGenerali;
                    break;
                case CONTO_E_ACCREDITI:
                    mTutorialImages = TutorialPagerAdapter.mImagesContoAccrediti;
                    break;
                case SCONTRINO_DA_CONFERMARE:
                    mTutorialImages = TutorialPagerAdapter.mImagesScontriniConfermare;
                    break;
                case PROMOZIONI_NON_RICONOSCIUTE:
                    mTutorialImages = TutorialPagerAdapter.mImagesPromoNonRiconosciute;
                    break;
                default:
                    break;
            }
        }

        // Closing goes through the activity's back handling rather than removing the fragment
        // directly.
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Passes a white background, true where TutorialFragment passes mDisableChat, and false
        // where it passes mShowReceiptList.
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getActivity(),
                mTutorialImages, R.color.white, mTicketCausal, true, mTutorialOnly, false);
        mViewPager.setAdapter(adapter);

        // Shows the title strip only when the adapter has more than one page or none; exactly one
        // page hides it.
        if(mViewPager.getAdapter().getCount() == 1) {
            view.findViewById(R.id.pager_title_strip).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.pager_title_strip).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public String getAddictionalParam() {
        // Returns the same causal description that onCreateView puts in the title.
        return mTicketCausal.getDescrizione();
    }

    @Override
    public void onDestroyView() {
        // The adapter's web view is torn down with the view. A new adapter is built whenever
        // onCreateView runs again.
        TutorialPagerAdapter adapter  = ((TutorialPagerAdapter) mViewPager.getAdapter());
        adapter.destroyWebView();
        super.onDestroyView();
    }

    @Override
    public void toolbarBackButtonPressed() {
    }
}
