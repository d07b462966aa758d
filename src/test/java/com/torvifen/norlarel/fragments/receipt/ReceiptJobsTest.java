/*
 * Drives the receipt screens through the UI under Robolectric: the list opened from the drawer,
 * the detail each status opens, correcting and confirming a draft, adding a product from a scanned
 * barcode, and a rejected receipt with its photos. The helpers share the rule's activity and its
 * support fragment manager. tap compares back stack counts before and after the tap, so it needs
 * the list on top with no pending transactions. Server state is prepared and checked through the
 * application's receipt manager, and each result is read from an Outcome.
 */
package com.torvifen.norlarel.fragments.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.SourceData;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;
import com.torvifen.norlarel.testing.Outcome;
import com.torvifen.norlarel.utility.UserPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptDraft;
import it.norlarel.sdk.model.receipt.TFReceiptFieldReference;

/**
 * Jobs D2 to D7 from the app's start on the stand-in's seed (R1 OK, R2 OPEN, R3 WAITING, R4 REJECTED,
 * R5 WARNING): the receipt list, the detail by status, correcting and confirming, a product by barcode,
 * the photos and a rejected receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptJobsTest {

    @Rule
    public final AppRule app = new AppRule();

    /** Starts the signed-in app and opens "I miei scontrini" from the drawer, up to its first page. */
    private ListaScontriniFragment openList() {
        // Launches with whatever sign-in state the test set; every test here signs in before
        // opening the list.
        app.launch();
        app.tapDrawerEntry(app.activity().getString(R.string.menu_scontrini));
        ListaScontriniFragment list = app.awaitContent(ListaScontriniFragment.class);
        // Waits until the adapter holds at least one row, which means the first page has loaded.
        Await.until(() -> list.listaScontriniAdapter.getCount() > 0);
        return list;
    }

    /**
     * Finds the receipt's adapter position and builds its row with getView and no view to reuse;
     * the position goes into the tag for performItemClick and the adapter. An unknown id throws
     * AssertionError.
     */
    private static View row(ListaScontriniFragment list, String id) {
        ListView view = list.getView().findViewById(R.id.list);
        for (int i = 0; i < list.listaScontriniAdapter.getCount(); i++) {
            if (list.listaScontriniAdapter.getItem(i).getReceiptId().equals(id)) {
                // The row is a new view, not the one on screen, so a data change needs a fresh
                // call, as the reward check in d2 does.
                View row = view.getAdapter().getView(i, null, view);
                row.setTag(i);
                return row;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** Taps the receipt's row; returns the name of the screen it puts on the back stack. */
    private String tap(ListaScontriniFragment list, String id) {
        FragmentManager fm = app.activity().getSupportFragmentManager();
        // The count taken before the tap is also the index of the new entry, whose name is
        // returned.
        int entries = fm.getBackStackEntryCount();
        View row = row(list, id);
        ((ListView) list.getView().findViewById(R.id.list)).performItemClick(row, (int) row.getTag(), 0);
        // Waits for a new entry and for the new screen's view to exist.
        Await.until(() -> fm.getBackStackEntryCount() > entries && app.content().getView() != null);
        return fm.getBackStackEntryAt(entries).getName();
    }

    /** Opens R2 (OPEN) for a user who has seen the collaboration tutorial, up to its loaded draft. */
    private ReceiptCollaborationFragment openDraft() {
        ListaScontriniFragment list = openList();
        // Marking the collaboration tutorial as seen keeps it from coming between the tap and the
        // detail screen.
        UserPreferenceManager.getInstance().setTutorialCollaborationShown();
        tap(list, "R2");
        ReceiptCollaborationFragment detail = app.awaitContent(ReceiptCollaborationFragment.class);
        // The detail's draft field is set once loading ends; the tests read it directly.
        Await.until(() -> detail.draft != null);
        return detail;
    }

    private String string(int id) {
        return app.activity().getString(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private TFReceipt onServer(String id) {
        Outcome<TFReceipt> receipt = new Outcome<>();
        // Uses the FetchNewData mode, so the receipt is read as it stands after the test's
        // actions.
        app.application().getTfReceiptManager().getReceipt(ServiceRequestMode.FetchNewData, id, receipt);
        return receipt.value();
    }

    @Test
    public void d2_d3_listShowsEachReceiptAndEachStatusOpensItsDetail() {
        app.signIn();
        ListaScontriniFragment list = openList();
        // Five receipts, R1 to R5.
        assertEquals(5, list.listaScontriniAdapter.getCount());
        View ok = row(list, "R1");
        // The pattern takes a dot or a comma as the decimal mark, whichever the locale's
        // formatting gives.
        assertTrue(text(ok, R.id.txt_earned), text(ok, R.id.txt_earned).matches("Hai guadagnato: € 1[.,]00"));
        // a reward of 0.29 is shown whole, not a cent short
        list.listaScontriniAdapter.getItem((Integer) ok.getTag()).getAggregatedRewards().get(0).setMoneyReward(0.29);
        // Rebuilds the row after the change; 0.29 must show as 0,29 and not 0,28, as a truncation
        // of 0.29 × 100 (28.999... in double) would give.
        assertTrue(text(row(list, "R1"), R.id.txt_earned).matches("Hai guadagnato: € 0[.,]29"));
        assertEquals("Scontrino accettato", text(ok, R.id.txt_status_scontrino));
        int rejected = app.activity().getResources().getColor(R.color.rifiutato);
        // R4's left border takes the rejected colour resource.
        assertEquals(rejected, ((ColorDrawable) row(list, "R4").findViewById(R.id.border_left_scontrini).getBackground()).getColor());

        String collaboration = ReceiptCollaborationFragment.class.getName();
        String processing = DettaglioScontrinoRifiutatoFragment.class.getName();
        // Each pair is a receipt id and the screen it must open: OK, OPEN and WARNING open the
        // collaboration screen, WAITING and REJECTED the rejected-receipt detail.
        String[][] routes = {{"R1", collaboration}, {"R2", collaboration}, {"R3", processing}, {"R4", processing}, {"R5", collaboration}};
        for (String[] route : routes) {
            assertEquals(route[0], route[1], tap(list, route[0]));
            // Pops back to the list's entry, keeping it, then waits for the list and its view, so
            // the next tap counts from the same base.
            app.activity().getSupportFragmentManager().popBackStackImmediate(ListaScontriniFragment.class.getName(), 0);
            Await.until(() -> app.content() == list && list.getView() != null);
        }

        // the network drops: the list gives way to the no-connection text
        ConnectivityManager network = (ConnectivityManager) app.application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast and an idle looper let the list's
        // receiver switch to the no-connection text.
        shadowOf(network).setActiveNetworkInfo(null);
        app.application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.txt_no_connection).getVisibility());
        assertEquals(View.GONE, list.getView().findViewById(R.id.list).getVisibility());
    }

    @Test
    public void d4_correctTheMissingDateThenConfirm() {
        app.signIn();
        // a receipt whose date was not read: its stored draft holds the date field empty
        Outcome<TFReceiptDraft> loaded = new Outcome<>();
        app.application().getTfReceiptManager().loadDraft("R2", loaded);
        TFReceiptDraft stored = loaded.value();
        // Takes the first DATE field of the checked fields; get() throws if the draft has none.
        stored.getFieldsChecked().stream().filter(f -> f.getReference() == TFReceiptFieldReference.DATE).findFirst().get().setValue("");
        Outcome<Boolean> saved = new Outcome<>();
        // The edited draft is saved and its result read before the detail opens, so the screen
        // loads the draft with the date emptied.
        app.application().getTfReceiptManager().saveDraft(stored, false, saved);
        saved.value();

        View detail = openDraft().getView();
        // Adding a product is refused while the date is missing, and a toast says so.
        detail.findViewById(R.id.btn_add_prodotto).performClick();
        assertEquals(string(R.string.dialog_receipt_add_new_date_expected), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_confirm_modification).performClick();
        assertEquals(string(R.string.dialog_receipt_confirm_requirements), ShadowToast.getTextOfLatestToast());
        // Confirming is refused as well, and the detail stays on top.
        assertTrue(app.content().getView() == detail);

        GridView fields = detail.findViewById(R.id.gv_toBeCorrected);
        // Only one field is left to correct, the date.
        Await.until(() -> fields.getChildCount() == 1);
        fields.getChildAt(0).findViewById(R.id.txtDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks 1 May 2024 and presses OK; idling the looper runs the picker's callback, which
        // fills the field.
        picker.updateDate(2024, Calendar.MAY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.btn_confirm_modification).performClick();
        // Confirming now opens a popup, whose positive button sends the receipt.
        Await.until(() -> app.content() instanceof PopupFragment && app.content().getView() != null);
        app.content().getView().findViewById(R.id.btn_positive).performClick();

        app.awaitContent(ListaScontriniFragment.class);
        assertEquals(string(R.string.dialog_receipt_confirm_sent), ShadowToast.getTextOfLatestToast());
        TFReceipt receipt = onServer("R2");
        assertEquals(TFReceipt.TFReceiptStatus.UPDATED, receipt.getStatus());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Formats in UTC so the check does not depend on the machine's time zone.
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2024-05-01", day.format(receipt.getReceiptDate()));
    }

    @Test
    public void d5_addAProductByBarcodeAfterTheCameraGrant() {
        app.signIn();
        openDraft().getView().findViewById(R.id.btn_add_prodotto).performClick();
        // Adding a product first asks for the camera. The grant is set on the shadow application
        // and also passed to the callback with the request code the activity used.
        Await.until(() -> shadowOf(app.activity()).getLastRequestedPermission() != null);
        shadowOf(app.application()).grantPermissions(Manifest.permission.CAMERA);
        app.activity().onRequestPermissionsResult(shadowOf(app.activity()).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        View scanner = app.awaitContent(ProductScannerFragment.class).getView();

        // the device's scanner decodes an EAN of promotion P1 and hands it to the screen's callback
        DecoratedBarcodeView camera = scanner.findViewById(R.id.barcode_scanner);
        // Reads the barcode view's private callback by reflection, to feed it a result as if the
        // camera had decoded it.
        BarcodeCallback callback = ReflectionHelpers.getField(camera.getBarcodeView(), "callback");
        // An NV21 frame of 64 × 48 needs 64 × 48 × 3 / 2 = 4608 bytes, one luma byte per pixel
        // plus half as many chroma bytes; the crop covers the whole frame.
        SourceData frame = new SourceData(new byte[64 * 48 * 3 / 2], 64, 48, ImageFormat.NV21, 0);
        frame.setCropRect(new Rect(0, 0, 64, 48));
        callback.barcodeResult(new BarcodeResult(new Result("8001234000028", null, null, BarcodeFormat.EAN_13), frame));
        Await.until(() -> "Prodotto in promozione".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8001234000028", text(scanner, R.id.txt_codice));

        EditText name = scanner.findViewById(R.id.edit_nome_prodotto);
        ((EditText) scanner.findViewById(R.id.edit_quantita)).setText("2");
        ((EditText) scanner.findViewById(R.id.edit_prezzo_prodotto)).setText("3.5");
        // Confirming without a name sets an error on the name field and keeps the scanner on
        // screen.
        scanner.findViewById(R.id.btn_confirm_modification).performClick();
        assertEquals(string(R.string.dialog_collab_scanner_product_name_error), name.getError().toString());
        assertTrue(app.content().getView() == scanner);
        name.setText("Biscotti al farro");
        scanner.findViewById(R.id.btn_confirm_modification).performClick();

        ReceiptCollaborationFragment detail = app.awaitContent(ReceiptCollaborationFragment.class);
        // The added product makes three rewards; it is the third, at position 2, shown as quantity
        // "x" name.
        Await.until(() -> detail.draft != null && detail.draft.getUpdatedRewards().size() == 3);
        ListView rewards = detail.getView().findViewById(R.id.lv_promotionToBeCorrected);
        assertEquals("2x Biscotti al farro", text(rewards.getAdapter().getView(2, null, rewards), R.id.txt_offerToModify));
    }

    @Test
    public void d7_d6_rejectedReceiptThenItsPhotos() {
        app.signIn();
        ListaScontriniFragment list = openList();
        // R4, rejected, opens the rejected-receipt detail.
        assertEquals(DettaglioScontrinoRifiutatoFragment.class.getName(), tap(list, "R4"));
        View detail = app.content().getView();
        assertEquals(string(R.string.view_collab_receipt_rejected), text(detail, R.id.tv_receipt_detail_title));
        assertEquals("Scontrino rifiutato", text(detail, R.id.tv_receipt_detail_causal));
        assertEquals(string(R.string.view_collab_receipt_no_promo), text(detail, R.id.txt_number_accepted_promotion));
        // The no-image text is hidden because R4 has a photo.
        assertEquals(View.GONE, detail.findViewById(R.id.txt_receipt_no_image).getVisibility());

        detail.findViewById(R.id.ll_guarda_scontrino).performClick();
        LinearLayout photos = app.awaitContent(VisualizzaScontrino.class).getView().findViewById(R.id.layoutReceiptImages);
        // The photo screen adds one child per photo; R4 has one.
        Await.until(() -> photos.getChildCount() == 1);
    }
}
