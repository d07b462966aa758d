/*
 * Supplies the pages of a ViewPager. There is one page per drawable in the image array, each
 * inflated from item_tutorial with its image loaded by Glide. Unless tutorialOnly is set, one
 * extra last page holds a WebView that loads a FAQ address chosen by the ticket causal. getCount,
 * instantiateItem and destroyItem all use the rule that the index equal to the image array length
 * is the web page. The last created WebView is kept in a field so destroyItem and destroyWebView
 * can pause, stop and destroy it.
 */
package com.torvifen.norlarel.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.utility.Utils;

import java.util.ArrayList;

/**
 * Pager of tutorial images; unless only the tutorial is shown, a last page holds the FAQ web view.
 */
public class TutorialPagerAdapter extends PagerAdapter
{
    /**
     * Used for inflating, Glide, dialogs and string lookups; the FAQ button casts it to
     * MainActivity.
     */
    private Activity			        mActivity;
    /**
     * Drawable ids, one per image page; its length also fixes the index of the web page.
     */
    private int 				        mTutorialsImages[];
    /**
     * Captions by page index; a page past its end gets empty text.
     */
    private ArrayList<String>			mTutorials;
    /**
     * When true, the web page hides its ask-an-expert button.
     */
    private boolean 			        mIsPopUp;
    /**
     * Passed to setBackgroundResource, so it must be a resource id rather than a raw colour value.
     */
    private int 				        backgroundColor;
    /**
     * When true there is no web page, and the count equals the image count.
     */
    private boolean                     mTutorialOnly;
    /**
     * Web view of the most recently created web page, cleared when destroyItem destroys that same
     * view.
     */
    private WebView			            mWebView;
    /**
     * Chooses which MainActivity list the FAQ button opens.
     */
    private boolean                     mShowReceiptList;
    /**
     * Selects the FAQ question added to the URL and is passed on to the screen the button opens.
     */
    private Utils.TicketCausal          mTicketCausal;

    /**
     * Preset image arrays that callers can pass as tutorialsImages.
     */
    public static final int[] mImagesFUX = new int[]{R.drawable.tut_fux_1, R.drawable.tut_fux_2, R.drawable.tut_fux_3, R.drawable.tut_fux_4, R.drawable.tut_fux_5};
    public static final int[] mImagesContoAccrediti = new int[]{R.drawable.tut_conto_a, R.drawable.tut_conto_b};
    public static final int[] mImagesScontriniConfermare = new int[]{R.drawable.tut_scontrini};
    public static final int[] mImagesPromoNonRiconosciute = new int[]{R.drawable.tut_scontrini, R.drawable.tut_collaboration_1, R.drawable.tut_collaboration_2, R.drawable.tut_collaboration_3};
    public static final int[] mInformazioniGenerali = new int[]{R.drawable.tut_accesso_a, R.drawable.tut_accesso_b};

    /**
     * Builds a pager that has the web page but sends the button to the ticket history instead of
     * the receipt list.
     */
    public TutorialPagerAdapter(Activity activity, int tutorialsImages[], int backgroundColor, Utils.TicketCausal ticketCausal, boolean isPopUp)
    {
        this(activity, tutorialsImages, backgroundColor, ticketCausal, isPopUp, false, false);
    }

    /**
     * The array reference is kept as passed, so its length at call time drives getCount.
     */
    public TutorialPagerAdapter(Activity activity, int tutorialsImages[], int backgroundColor, Utils.TicketCausal ticketCausal, boolean isPopUp, boolean tutorialOnly, boolean showReceiptList)
    {
        mActivity = activity;
        mTutorials = new ArrayList<String>();
        mTutorialsImages = tutorialsImages;
        mTicketCausal = ticketCausal;
        mIsPopUp = isPopUp;
        mTutorialOnly = tutorialOnly;
        this.mShowReceiptList = showReceiptList;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Inflates the page for position, adds it to the container and returns the view itself as the
     * key, which isViewFromObject compares against. In tutorial-only mode every position is an
     * image page. Otherwise the position equal to the image count is the web page; with the five
     * FUX images, that is position 5.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        final ViewGroup view;
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        if (mTutorialOnly)
        {
            view = (ViewGroup) inflater.inflate(R.layout.item_tutorial, container, false);

            final TextView mTxtTutor = (TextView) view.findViewById(R.id.txt);
            if (position < mTutorials.size())
                mTxtTutor.setText(mTutorials.get(position) + "\nINFO #" + (position + 1));
            else
                mTxtTutor.setText("");

            ImageView mImg = (ImageView) view.findViewById(R.id.img);
            try
            {
                // Tutorial-only pages fade in; the other image branch loads without crossFade.
                Glide.with(mActivity).load(mTutorialsImages[position]).crossFade().into(mImg);
            }
            catch(Exception e)
            {
                // image loading failures are ignored
            }
        }
        else if(position != mTutorialsImages.length)
        {
            // Any position other than the image count reaches this branch as an image page.
            view = (ViewGroup) inflater.inflate(R.layout.item_tutorial, container, false);
            final TextView mTxtTutor = (TextView) view.findViewById(R.id.txt);

            if (position < mTutorials.size())
                mTxtTutor.setText(mTutorials.get(position) + "\nINFO #" + (position + 1));
            else
                mTxtTutor.setText("");

            ImageView mImg = (ImageView) view.findViewById(R.id.img);
            try
            {
                Glide.with(mActivity).load(mTutorialsImages[position]).into(mImg);
            }
            catch(Exception e)
            {
                // image loading failures are ignored
            }
        }
        else
        {
            Logger.d(" CREATING WEB VIEW");
            view = (ViewGroup) inflater.inflate(R.layout.item_webview, container, false);

            // Stored so destroyItem and destroyWebView can release it; a newer web page replaces
            // the reference.
            mWebView = (WebView) view.findViewById(R.id.webView);
            mWebView.setWebViewClient(new WebViewClient()
            {
                // Cancelling refuses the page on any certificate error, and a dialog with only a
                // cancel button tells the user.
                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
                {
                    handler.cancel();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                    builder.setNegativeButton(mActivity.getString(R.string.annulla), null);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                }
            });
            // The FAQ page gets both JavaScript and DOM storage.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.requestFocus(View.FOCUS_DOWN);

            // The base FAQ string gets a domanda parameter chosen by causal; for example,
            // CONTO_E_ACCREDITI appends &domanda=faq_conto_e_accredito, and other causals keep the
            // base unchanged. Joining with & requires the base to already carry a query part.
            String baseUrl = mActivity.getString(R.string.url_faq_general);
            switch(mTicketCausal)
            {
                case SCONTRINO_DA_CONFERMARE:
                     baseUrl = baseUrl.concat("&domanda=faq_account");
                    break;
                case SCONTRINO_RIFIUTATO:
                    baseUrl = baseUrl.concat("&domanda=faq_scontrino_rifiutato");
                    break;
                case PROMOZIONI_NON_RICONOSCIUTE:
                    baseUrl = baseUrl.concat("&domanda=faq_promo_non_riconosciute");
                    break;
                case CREAZIONE_E_MODIFICA_ACCOUNT:
                    baseUrl = baseUrl.concat("&domanda=faq_account");
                    break;
                case CONTO_E_ACCREDITI:
                    baseUrl = baseUrl.concat("&domanda=faq_conto_e_accredito");
                    break;
                default:
                    break;
            }

            mWebView.loadUrl(baseUrl);

            // Opens the receipt list when mShowReceiptList is set and the ticket history
            // otherwise, both with the causal; mActivity must be a MainActivity or the cast
            // throws.
            final Button button = (Button) view.findViewById(R.id.btn_chiedi_esperto);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShowReceiptList)
                        ((MainActivity) mActivity).showListaScontriniFragment(1, mTicketCausal);
                    else
                        ((MainActivity) mActivity).showTicketHistoryListFragment(null, mTicketCausal);
                }
            });

            // In pop-up use only the FAQ content stays visible.
            if (mIsPopUp)
                button.setVisibility(View.GONE);
        }

        view.setBackgroundResource(backgroundColor);
        // The pager needs the page added to the container here; destroyItem removes it again.
        container.addView(view);
        return view;
    }

    /**
     * Removes the page and, at the web page position, tears the WebView down by pausing it,
     * dropping the client so no callbacks reach the adapter, stopping the load and destroying it.
     * The field is cleared only if it still points to this view, so the reference to a newer web
     * page is kept.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
        if (!mTutorialOnly && position == mTutorialsImages.length)
        {
            WebView webView = (WebView) ((View) object).findViewById(R.id.webView);
            if (webView != null)
            {
                webView.onPause();
                webView.setWebViewClient(null);
                webView.stopLoading();
                webView.destroy();
                if (webView == mWebView)
                    mWebView = null;
            }
        }
    }

    /**
     * Adds one for the web page unless tutorialOnly; this must match the position test in
     * instantiateItem and destroyItem.
     */
    @Override
    public int getCount()
    {
        if (mTutorialOnly)
            return mTutorialsImages.length;
        else
            return this.mTutorialsImages.length + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    /**
     * Releases the stored web view with the same steps as destroyItem, and does nothing when no
     * web page has been created.
     */
    public void destroyWebView()
    {
        Logger.d("CALL ON DESTROY WW");
        if (mWebView != null)
        {
            Logger.d("CALL ON WW NOT NULL");

            mWebView.onPause();
            mWebView.setWebViewClient(null);
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    /**
     * Every page gets the same bullet-character title whatever its position.
     */
    @Override
    public CharSequence getPageTitle(int position)
    {
        return "  \u25CF  ";
    }
}
