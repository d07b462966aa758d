/*
 * Maps screen fragment classes to Android string resource ids that name each screen for tracking.
 * The table is filled once in a static initializer and is read only through getTrackingString,
 * which looks up the exact class of the screen. The stored values are R.string ids, not text; the
 * caller turns an id into a string using the app's resources. Each fragment that should be tracked
 * needs its own line in the table.
 */
package com.torvifen.norlarel.utility;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.PopupAggiuntaFragment;
import com.torvifen.norlarel.fragments.common.PopupCollectionWebViewFragment;
import com.torvifen.norlarel.fragments.common.SimpleWebViewFragment;
import com.torvifen.norlarel.fragments.receipt.DettaglioScontrinoRifiutatoFragment;
import com.torvifen.norlarel.fragments.receipt.ListaScontriniFragment;
import com.torvifen.norlarel.fragments.receipt.ProductScannerFragment;
import com.torvifen.norlarel.fragments.receipt.ReceiptCollaborationFragment;
import com.torvifen.norlarel.fragments.receipt.VisualizzaScontrino;
import com.torvifen.norlarel.fragments.redeem.ContoFragment;
import com.torvifen.norlarel.fragments.redeem.ListaAccreditiFragment;
import com.torvifen.norlarel.fragments.shopwindow.BrandPromotionsFragment;
import com.torvifen.norlarel.fragments.shopwindow.CategoryBrowserFragment;
import com.torvifen.norlarel.fragments.shopwindow.CercaFragment;
import com.torvifen.norlarel.fragments.shopwindow.DettaglioProdottoFragment;
import com.torvifen.norlarel.fragments.shopwindow.FavouritesFragment;
import com.torvifen.norlarel.fragments.shopwindow.MainFragmentEx;
import com.torvifen.norlarel.fragments.shopwindow.PromoListFragment;
import com.torvifen.norlarel.fragments.shopwindow.PromotionsTagsFragment;
import com.torvifen.norlarel.fragments.shopwindow.ThreePageFragmentNew;
import com.torvifen.norlarel.fragments.shopwindow.YourBrandsFragment;
import com.torvifen.norlarel.fragments.support.AssistenzaFragment;
import com.torvifen.norlarel.fragments.support.FUXTutorialFragment;
import com.torvifen.norlarel.fragments.support.FaqFragment;
import com.torvifen.norlarel.fragments.support.ListaFaqFragment;
import com.torvifen.norlarel.fragments.support.ListaTicketFragment;
import com.torvifen.norlarel.fragments.support.ListaTicketHistoryFragment;
import com.torvifen.norlarel.fragments.support.ListaTutorialFragment;
import com.torvifen.norlarel.fragments.support.PopupTutorialFragment;
import com.torvifen.norlarel.fragments.support.TutorialFragment;
import com.torvifen.norlarel.fragments.user.EasyRegistrationPage1;
import com.torvifen.norlarel.fragments.user.EasyRegistrationPage2;
import com.torvifen.norlarel.fragments.user.EasyRegistrationPage3;
import com.torvifen.norlarel.fragments.user.EasyRegistrationPageBase;
import com.torvifen.norlarel.fragments.user.EasyRegistrationPageWebView;
import com.torvifen.norlarel.fragments.user.InviteAndWinFragment;
import com.torvifen.norlarel.fragments.user.LoginFragmentEx;
import com.torvifen.norlarel.fragments.user.ModificaDatiFragment;
import com.torvifen.norlarel.fragments.user.ModificaNotificheFragment;
import com.torvifen.norlarel.fragments.user.ModificaPasswordFragment;
import com.torvifen.norlarel.fragments.user.ProfiloFragment;
import com.torvifen.norlarel.fragments.user.UpdateTermsConditionFragment;
import com.torvifen.norlarel.fragments.utility.DettaglioNewsFragment;
import com.torvifen.norlarel.fragments.utility.ListaNewsFragment;

import java.util.HashMap;
import java.util.Map;

public class ScreenTrackingUtils {

    /**
     * Keyed by exact Class object using the raw Class type. HashMap compares Class keys by
     * identity, so a subclass of a listed fragment is not matched through its parent. Values are
     * int resource ids boxed as Integer. The map is private and only written in the static block
     * below.
     */
    private static Map<Class, Integer> trackpages = new HashMap<>();

    static {
        // Runs once when the class is first used and fills every entry before any lookup. A new
        // screen added to the app must also be added here, or getTrackingString fails for it.
        trackpages.put(MainFragmentEx.class, R.string.tracking_Main_fragment);
        trackpages.put(AssistenzaFragment.class, R.string.tracking_AssistenzaFragment);
        trackpages.put(BrandPromotionsFragment.class, R.string.tracking_BrandPromotionsFragment);
        trackpages.put(CategoryBrowserFragment.class, R.string.tracking_CategoryBrowserFragment);
        trackpages.put(CercaFragment.class, R.string.tracking_CercaFragment);
        trackpages.put(ContoFragment.class, R.string.tracking_ContoFragment);
        trackpages.put(DettaglioNewsFragment.class, R.string.tracking_DettaglioNewsFragment);
        trackpages.put(DettaglioProdottoFragment.class, R.string.tracking_DettaglioProdottoFragment);
        trackpages.put(DettaglioScontrinoRifiutatoFragment.class, R.string.tracking_DettaglioScontrinoRifiutatoFragment);
        trackpages.put(FaqFragment.class, R.string.tracking_FaqFragment);
        trackpages.put(FavouritesFragment.class, R.string.tracking_FavouritesFragment);
        trackpages.put(ListaAccreditiFragment.class, R.string.tracking_ListaAccreditiFragment);
        trackpages.put(ListaFaqFragment.class, R.string.tracking_ListaFaqFragment);
        trackpages.put(ListaNewsFragment.class, R.string.tracking_ListaNewsFragment);
        trackpages.put(ListaScontriniFragment.class, R.string.tracking_ListaScontriniFragment);
        trackpages.put(ListaTicketFragment.class, R.string.tracking_ListaTicketFragment);
        trackpages.put(ListaTicketHistoryFragment.class, R.string.tracking_ListaTicketHistoryFragment);
        trackpages.put(ListaTutorialFragment.class, R.string.tracking_ListaTutorialFragment);
        trackpages.put(ModificaDatiFragment.class, R.string.tracking_ModificaDatiFragment);
        trackpages.put(ModificaNotificheFragment.class, R.string.tracking_ModificaNotificheFragment);
        trackpages.put(ModificaPasswordFragment.class, R.string.tracking_ModificaPasswordFragment);
        trackpages.put(PopupAggiuntaFragment.class, R.string.tracking_PopupAggiuntaFragment);
        trackpages.put(PopupTutorialFragment.class, R.string.tracking_PopupTutorialFragment);
        trackpages.put(ProductScannerFragment.class, R.string.tracking_ProductScannerFragment);
        trackpages.put(ProfiloFragment.class, R.string.tracking_ProfiloFragment);
        trackpages.put(PromoListFragment.class, R.string.tracking_PromoListFragment);
        // PromotionsTagsFragment is given the same string id as BrandPromotionsFragment, so these
        // two screens report under one name.
        trackpages.put(PromotionsTagsFragment.class, R.string.tracking_BrandPromotionsFragment);
        trackpages.put(ReceiptCollaborationFragment.class, R.string.tracking_ReceiptCollaborationFragment);
        trackpages.put(SimpleWebViewFragment.class, R.string.tracking_SimpleWebViewFragment);
        trackpages.put(ThreePageFragmentNew.class, R.string.tracking_ThreePageFragmentNew);
        trackpages.put(TutorialFragment.class, R.string.tracking_TutorialFragment);
        trackpages.put(UpdateTermsConditionFragment.class, R.string.tracking_UpdateTermsConditionFragment);
        trackpages.put(VisualizzaScontrino.class, R.string.tracking_VisualizzaScontrino);
        trackpages.put(LoginFragmentEx.class, R.string.tracking_LoginFragmentEx);
        trackpages.put(EasyRegistrationPage1.class, R.string.tracking_EasyRegistrationPage1);
        trackpages.put(EasyRegistrationPage2.class, R.string.tracking_EasyRegistrationPage2);
        trackpages.put(EasyRegistrationPage3.class, R.string.tracking_EasyRegistrationPage3);
        trackpages.put(EasyRegistrationPageBase.class, R.string.tracking_EasyRegistrationPageBase);
        trackpages.put(EasyRegistrationPageWebView.class, R.string.tracking_EasyRegistrationPageWebView);
        trackpages.put(FUXTutorialFragment.class, R.string.tracking_FUXTutorialFragment);
        trackpages.put(YourBrandsFragment.class, R.string.tracking_YourBrandsFragment);
        trackpages.put(InviteAndWinFragment.class, R.string.tracking_InviteAndWin);
        // PopupCollectionWebViewFragment uses the string id tracking_WebViewTermsConditions, not
        // an id named after its own class.
        trackpages.put(PopupCollectionWebViewFragment.class, R.string.tracking_WebViewTermsConditions);
    }

    /**
     * Looks up the exact class passed and unboxes the Integer to an int. For a class with no
     * entry, including null or a subclass of a listed fragment, get returns null and the unboxing
     * throws NullPointerException. For example, ContoFragment.class yields
     * R.string.tracking_ContoFragment, while an unlisted fragment class throws.
     */
    public static int getTrackingString(Class clazz){
        return trackpages.get(clazz);
    }
}
