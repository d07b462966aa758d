/*
 * Runs the photo-receipt job from the main app: tapping the drawer entry requests permissions, the
 * result handler starts the capture screen, and the test builds that screen from the intent it
 * finds. The first capture shows a tutorial and an intro help, then one photo is added and a
 * second is taken and sent with a simulated location. The main screen is then resumed and the
 * receipt list is read back to check the upload. The static edit() helper is shared with
 * EngineRulesTest.
 */
package it.callario.ubiq.engine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.receipt.ListaScontriniFragment;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;
import com.torvifen.norlarel.testing.Outcome;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import it.callario.ubiq.engine.Device;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.receipt.TFReceipt;

/** Job D1: photograph a receipt and send it, from the app's drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.DeviceCamera.class, Device.DeviceBitmap.class})
public class PhotoReceiptJobsTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void d1_photographAndSendAReceiptOfTwoPhotos() throws Exception {
        MainActivity main = startFromTheDrawer();
        // The request made by the drawer tap is answered by hand, with the same request code and
        // permissions it asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app.application()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // engineStarted() consumes the started-activity queue up to the capture intent.
        Intent intent = engineStarted();
        // Main is paused and stopped as when another screen covers it; it is restarted further
        // down.
        app.controller().pause().stop();
        PhotoReceiptActivity engine = Robolectric.buildActivity(PhotoReceiptActivity.class, intent).setup().get();

        // first use: the tutorial (two pages), then the intro help
        HelpScattaFotoFragment tutorial = help(engine, it.norlarel.sdk.R.array.ubiq_sdkp_intro_tutorial);
        ((ViewPager) tutorial.getView().findViewById(it.norlarel.sdk.R.id.fragment_help_photo_pager)).setCurrentItem(1);
        tutorial.getView().findViewById(it.norlarel.sdk.R.id.fragment_help_photo_close).performClick();
        // help() checks the array argument, so the tutorial and the intro help must appear in this
        // order.
        help(engine, it.norlarel.sdk.R.array.ubiq_sdkp_intro_help).dismiss();

        Device.surfaceCreated(engine);
        Device.DeviceCamera.picture = Device.jpeg(220);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.46);
        here.setLongitude(9.19);
        // Simulated before the photos so their parameters carry this position.
        shadowOf(engine.getSystemService(LocationManager.class)).simulateLocation(here);
        edit(engine).getView().findViewById(it.norlarel.sdk.R.id.btn_add_photo).performClick();
        // Waits for the photo to be added and the edit screen popped before taking the next
        // picture.
        Await.until(() -> engine.getReceipt().getPhotoReceipts().size() == 1
                && engine.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // The second picture is sent straight from its edit screen; the positive button confirms
        // the send.
        edit(engine).getView().findViewById(it.norlarel.sdk.R.id.btn_send_receipt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Await.until(engine::isFinishing);
        // Photo 1 is the one sent from the edit screen; its latitude must match exactly.
        assertEquals(45.46, engine.getReceipt().getPhotoReceipts().get(1).getJSONParams().getDouble("latitude"), 0);

        app.controller().restart().resume();
        // Waits until the main screen shows the receipt list before reading it.
        app.awaitContent(ListaScontriniFragment.class);
        Outcome<List<TFReceipt>> list = new Outcome<>();
        app.application().getTfReceiptManager().getReceiptList(ServiceRequestMode.FetchNewData, "0", "10", list);
        TFReceipt sent = list.value().get(0);
        // The newest receipt waits for review and holds both photos.
        assertEquals(TFReceipt.TFReceiptStatus.WAITING, sent.getStatus());
        assertEquals(2, sent.getImages().size());
    }

    @Test
    public void d1_cameraPermissionDenied() {
        MainActivity main = startFromTheDrawer();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Camera is refused while location is granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // With camera refused, no capture intent is among the started activities.
        assertNull("no capture starts", engineStarted());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.dialog_permission_request), message.getText().toString());
    }

    private MainActivity startFromTheDrawer() {
        MainActivity main = app.launchSignedInHome();
        app.tapDrawerEntry(main.getString(R.string.menu_foto));
        return main;
    }

    /** The engine's start, among the activities started. */
    private Intent engineStarted() {
        // Drains the started-activity queue until the capture intent; others are discarded, and
        // null comes back when the queue runs out.
        for (Intent intent; (intent = shadowOf(app.application()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(PhotoReceiptActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The help dialog showing now, which must page through that array. */
    private static HelpScattaFotoFragment help(PhotoReceiptActivity engine, int array) {
        // The help dialog is found by its tag, and the array it pages through is read from its
        // arguments.
        Await.until(() -> engine.getSupportFragmentManager().findFragmentByTag("helpScattaFoto") != null);
        HelpScattaFotoFragment help = (HelpScattaFotoFragment) engine.getSupportFragmentManager().findFragmentByTag("helpScattaFoto");
        assertEquals(array, help.getArguments().getInt("bundleTypeHelp"));
        return help;
    }

    /** Takes a picture and waits for its edit screen, photo shown. */
    static Fragment edit(PhotoReceiptActivity engine) {
        engine.findViewById(it.norlarel.sdk.R.id.btn_take_picture).performClick();
        // The edit fragment must be on top and its view visible, meaning the photo is shown.
        Await.until(() -> {
            Fragment top = engine.getSupportFragmentManager().findFragmentById(it.norlarel.sdk.R.id.container);
            return top instanceof FragmentPhotoReceiptEdit && top.getView().getVisibility() == View.VISIBLE;
        });
        return engine.getSupportFragmentManager().findFragmentById(it.norlarel.sdk.R.id.container);
    }
}
