/*
 * Shows a tutorial screen for one ticket causal in a pager under a toolbar. newInstance stores the
 * causal and four flags in the argument bundle, and onCreate reads them. onCreateView then chooses
 * the toolbar title, the background colour and the image array, and hands them with the flags to a
 * new TutorialPagerAdapter. Unlike the popup, it handles SCOPRI_TIFRUTTA with its own colour and
 * images. Web-view-only mode skips the switch and uses a fixed "FAQ" title. onDestroyView fetches
 * the adapter from mViewPager to destroy its web view.
 */
package com.torvifen.norlarel.fragments.support;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.helpers.TutorialPagerAdapter;
import com.torvifen.norlarel.utility.Utils;

public class TutorialFragment extends TFFragment {

    private static final String ARG_PARAM_CAUSAL = "causal";
    /**
     * These keys differ from PopupTutorialFragment's keys for the same values, so each fragment
     * can only read bundles built by its own newInstance.
     */
    private static final String ARG_PARAM_WEB_VIEW_ONLY = "webview";
    private static final String ARG_PARAM_TUTORIAL_ONLY = "tutorial";
    private static final String ARG_PARAM_DISABLE_CHAT = "chat";
    private static final String ARG_PARAM_SHOW_RECEIPT_LIST = "showReceiptList";

    private Utils.TicketCausal mTicketCausal;
    private boolean mWebViewOnly;
    private boolean mTutorialOnly;
    private boolean mDisableChat;
    private boolean mShowReceiptList;

    private ViewPager mViewPager;

    /**
     * Four-argument form that passes false for showReceiptList.
     */
    public static TutorialFragment newInstance(Utils.TicketCausal causal, boolean webViewOnly,
                                               boolean tutorialOnly, boolean disableChat) {
        return newInstance(causal, webViewOnly, tutorialOnly, disableChat, false);
    }

    public static TutorialFragment newInstance(Utils.TicketCausal causal, boolean webViewOnly,
                                               boolean tutorialOnly, boolean disableChat, boolean showReceiptList) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_CAUSAL, causal);
        args.putBoolean(ARG_PARAM_WEB_VIEW_ONLY, webViewOnly);
        args.putBoolean(ARG_PARAM_TUTORIAL_ONLY, tutorialOnly);
        args.putBoolean(ARG_PARAM_DISABLE_CHAT, disableChat);
        args.putBoolean(ARG_PARAM_SHOW_RECEIPT_LIST, showReceiptList);
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialFragment() {
        // Required empty public constructor
    }

    /**
     * Only onCreateView's switch reassigns this, and nothing resets it. It stays empty for
     * web-view-only mode and for causals the switch does not list.
     */
    int[] tutorialImages = new int[]{};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mTicketCausal = (Utils.TicketCausal) getArguments().getSerializable(ARG_PARAM_CAUSAL);
            mWebViewOnly = getArguments().getBoolean(ARG_PARAM_WEB_VIEW_ONLY);
            mTutorialOnly = getArguments().getBoolean(ARG_PARAM_TUTORIAL_ONLY);
            mDisableChat = getArguments().getBoolean(ARG_PARAM_DISABLE_CHAT, false);
            mShowReceiptList = getArguments().getBoolean(ARG_PARAM_SHOW_RECEIPT_LIST, false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // White unless the causal is SCOPRI_TIFRUTTA, the only case that sets a different colour.
        int bgColorRes = R.color.white;
        if (!mWebViewOnly) {
            // In the normal mode, the causal's description becomes the toolbar title.
            setToolbar(view, mTicketCausal.getDescrizione(), true);

            // There is no default branch, so any other causal keeps the white background and the
            // empty image array.
            switch (mTicketCausal) {
                case SCOPRI_TIFRUTTA:
                    bgColorRes = R.color.blue_tifrutta;
                    tutorialImages = TutorialPagerAdapter.mImagesFUX;
                    break;
                case INFORMAZIONI_GENERALI:
                    tutorialImages = TutorialPagerAdapter.mInformazioniGenerali;
                    break;
                case CONTO_E_ACCREDITI:
                    tutorialImages = TutorialPagerAdapter.mImagesContoAccrediti;
                    break;
                case SCONTRINO_DA_CONFERMARE:
                    tutorialImages = TutorialPagerAdapter.mImagesScontriniConfermare;
                    break;
                case PROMOZIONI_NON_RICONOSCIUTE:
                    tutorialImages = TutorialPagerAdapter.mImagesPromoNonRiconosciute;
                    break;
            }
        } else {
            // In web-view-only mode the causal is not read here, but it is still passed on to the
            // adapter below.
            setToolbar(view, "FAQ", true);
        }

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The adapter gets every flag read in onCreate, along with the chosen images and colour.
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getActivity(), tutorialImages, bgColorRes, mTicketCausal, mDisableChat, mTutorialOnly, mShowReceiptList);
        mViewPager.setAdapter(adapter);

        // A single page hides the title strip; any other count, zero included, shows it.
        if(mViewPager.getAdapter().getCount() == 1) {
            view.findViewById(R.id.pager_title_strip).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.pager_title_strip).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void toolbarBackButtonPressed() {
        // Pops the top entry of the back stack held by the FragmentManager that hosts this
        // fragment.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // The web view is released with the view. onCreateView builds a fresh adapter when the
        // view is recreated.
        TutorialPagerAdapter adapter  = ((TutorialPagerAdapter)mViewPager.getAdapter());
        adapter.destroyWebView();
        super.onDestroyView();
    }

    @Override
    public String getAddictionalParam() {
        // Gives the causal description in the normal mode and falls back to TFFragment's value in
        // web-view-only mode.
        if (!mWebViewOnly)
            return mTicketCausal.getDescrizione();
        else
            return super.getAddictionalParam();
    }
}
