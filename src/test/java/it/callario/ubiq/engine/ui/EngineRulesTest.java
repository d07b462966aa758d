/*
 * Drives the photo-receipt capture screen under Robolectric, with the device shadows standing in
 * for camera, bitmaps and the camera2 JPEG reader, and checks one rule per test. Each test opens
 * the screen through start(), which calls the engine's acquireReceipt with a callback that appends
 * "done", "cancel" or "error" to the shared outcome list, then builds the started activity and
 * fires its preview surface's creation. Service calls go to the app's own receipt service,
 * optionally wrapped by failing() so one chosen call fails, and receipts() reads back what that
 * service holds. Time only moves through idle(), which advances the main looper's clock, and
 * alerts are read through message().
 */
package it.callario.ubiq.engine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;
import com.torvifen.norlarel.testing.Outcome;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Promise;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import it.callario.ubiq.engine.Device;
import it.callario.ubiq.engine.components.UbiqGridView;
import it.callario.ubiq.engine.core.UbiqEngine;
import it.norlarel.sdk.R;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.network.TFCallException;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.network.services.TFReceiptService;

/** The rules D1 rests on: the edit checks, the photo count, the auto-close timer, the upload retry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.DeviceCamera.class, Device.DeviceBitmap.class, Device.DeviceImageReader.class})
public class EngineRulesTest {

    // Supplies the application and the sign-in that setUp and the helpers use.
    @Rule
    public final AppRule app = new AppRule();

    /** what the engine reported: done, cancel, error */
    private final List<String> outcome = new ArrayList<>();

    // Each test begins signed in, with a back camera registered, camera permission granted and a
    // bright picture (grey 220) queued for the legacy camera, so a test only overrides what it
    // changes.
    @Before
    public void setUp() {
        app.signIn();
        Device.backCamera();
        // Granted before any screen starts; noCameraPermission revokes this grant to reach the
        // alert path.
        shadowOf(app.application()).grantPermissions(Manifest.permission.CAMERA);
        Device.DeviceCamera.picture = Device.jpeg(220);
    }

    @Test
    public void editChecks_aDarkPhotoOrASmallCropIsNotAdded() {
        PhotoReceiptActivity engine = start(service()).get();
        // Set before edit() presses the shutter, because the camera shadow delivers whatever
        // picture holds at the moment takePicture runs.
        Device.DeviceCamera.picture = Device.jpeg(20);
        click(PhotoReceiptJobsTest.edit(engine), R.id.btn_add_photo);
        // message() returns "" while no alert shows, so this keeps polling until the luminance
        // alert appears.
        Await.until(() -> message().equals(engine.getString(R.string.ubiq_sdkp_alert_error_capture_photo_receipt_luminance)));
        // Back leaves the rejected edit screen so a fresh picture can be taken.
        engine.onBackPressed();

        // Bright again, so the next photo passes the luminance check and only the crop check can
        // reject it.
        Device.DeviceCamera.picture = Device.jpeg(220);
        Fragment edit = PhotoReceiptJobsTest.edit(engine);
        // Child 1 of the capture container is cast to the crop grid; a layout change that reorders
        // the children breaks this cast.
        UbiqGridView grid = (UbiqGridView) ((ViewGroup) edit.getView().findViewById(R.id.layout_container_capture)).getChildAt(1);
        Point corner = grid.pointTopLeft;
        // The press starts on the top-left handle and the move drags it to within 10 px of the
        // bottom-right handle, leaving a crop far smaller than the photo.
        touch(grid, MotionEvent.ACTION_DOWN, corner.x, corner.y);
        touch(grid, MotionEvent.ACTION_MOVE, grid.pointBottomRight.x - 10, grid.pointBottomRight.y - 10);
        touch(grid, MotionEvent.ACTION_UP, corner.x, corner.y);
        click(edit, R.id.btn_add_photo);
        assertEquals(engine.getString(R.string.ubiq_sdkp_alert_error_crop_area_no_large_enough), message());
        // Neither the dark photo nor the small crop reached the receipt.
        assertEquals(0, engine.getReceipt().getPhotoReceipts().size());
    }

    @Test
    public void photoCount_shownAfterAPhoto_keptOnBackFromEdit_clearedOnConfirm() {
        PhotoReceiptActivity engine = start(service()).get();
        // addPhoto returns only once the receipt holds the new photo and the back stack is empty,
        // so the capture screen is on top again.
        addPhoto(engine);
        // The stored file is kept to check later that clearing deletes it from disk.
        File photo = engine.getReceipt().getPhotoReceipts().get(0).filePath;
        TextView count = engine.findViewById(R.id.tv_num_photos);
        TextView header = engine.findViewById(R.id.tv_title_receipt);
        assertEquals("1", count.getText().toString());
        assertEquals(engine.getString(R.string.ubiq_sdkp_photo_receipt_take_picture_header_count_not_zero), header.getText().toString());
        assertEquals(View.VISIBLE, engine.findViewById(R.id.btn_send_receipt).getVisibility());

        // Takes a second picture and opens its edit screen; pressing back then discards it.
        PhotoReceiptJobsTest.edit(engine);
        engine.onBackPressed();
        // Waits until the edit fragment has been popped before checking that the session survived.
        Await.until(() -> engine.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertFalse(engine.isFinishing());
        // Back from the edit screen must not end the capture, so the callback has recorded
        // nothing.
        assertTrue("the session goes on", outcome.isEmpty());
        // Still one photo: the discarded picture was never added.
        assertEquals(1, engine.getReceipt().getPhotoReceipts().size());

        // Clearing asks for confirmation first; the positive button of that alert confirms it.
        engine.findViewById(R.id.btn_clear_operation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted, so the receipt and the views are updated before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, engine.getReceipt().getPhotoReceipts().size());
        assertFalse(photo.exists());
        assertEquals(View.INVISIBLE, count.getVisibility());
        assertEquals(engine.getString(R.string.ubiq_sdkp_photo_receipt_take_picture_header_count_zero), header.getText().toString());
    }

    @Test
    public void autoClose_warnsAfterInactivityThenCancels_butNotWhileEditing() {
        PhotoReceiptActivity engine = start(service()).get();
        int warnAfter = engine.getResources().getInteger(R.integer.ubiq_sdkp_auto_close_alert_timeout);
        int closeAfter = engine.getResources().getInteger(R.integer.ubiq_sdkp_auto_close_timeout);
        // Both timeouts are in milliseconds, while the plural takes seconds: a 10000 ms close
        // timeout picks the form for 10.
        String warning = engine.getResources().getQuantityString(R.plurals.ubiq_sdkp_alert_closing_automatic_message,
                closeAfter / 1000, closeAfter / 1000);
        Fragment edit = PhotoReceiptJobsTest.edit(engine);
        // Waiting out both timeouts while the edit screen is open must not close the capture.
        idle(warnAfter + closeAfter);
        assertFalse(engine.isFinishing());

        // Closing the edit screen returns to capture, where the inactivity timing counts from
        // here.
        click(edit, R.id.btn_close_edit);
        // One second short of the warning timeout no warning shows; the next second brings it.
        idle(warnAfter - 1000);
        assertFalse(warning.equals(message()));
        idle(1000);
        assertEquals(warning, message());
        // After the close timeout the warning turns into a cancel, reported exactly once.
        idle(closeAfter);
        assertTrue(engine.isFinishing());
        assertEquals("[cancel]", outcome.toString());
    }

    @Test
    public void autoClose_aWarningLeftOnADestroyedScreenDoesNotCancelTheNextCapture() {
        ActivityController<PhotoReceiptActivity> engine = start(service());
        // Moves the first screen to its warning point, so its close timer is pending when it is
        // destroyed.
        idle(engine.get().getResources().getInteger(R.integer.ubiq_sdkp_auto_close_alert_timeout));
        // The controller still returns the destroyed activity, so its resources are read after
        // this.
        engine.pause().stop().destroy();
        start(service());
        // The close timeout alone is shorter than the new screen's own warning-plus-close span, so
        // a "cancel" here could only come from the first screen's timer.
        idle(engine.get().getResources().getInteger(R.integer.ubiq_sdkp_auto_close_timeout));
        assertEquals("[]", outcome.toString());
    }

    @Test
    public void uploadRetry_aFailedPhotoIsSentAgainAlone_aFailedCreateEndsInError() {
        // Counted before the session so the asserts below measure only what this test uploaded.
        int before = receipts().size();
        // Only the second addPhotoToReceipt call fails; the first and any later ones reach the
        // real service.
        PhotoReceiptActivity engine = start(failing(service(), "addPhotoToReceipt", 2)).get();
        addPhoto(engine);
        // The edit screen's picture is sent along with the photo added above, giving two uploads;
        // the positive button confirms the send.
        click(PhotoReceiptJobsTest.edit(engine), R.id.btn_send_receipt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button of the error alert retries the upload.
        Await.until(() -> message().equals(engine.getString(R.string.ubiq_sdkp_sending_receipt_dialog_error_message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Await.until(engine::isFinishing);
        assertEquals("[done]", outcome.toString());
        // One new receipt holding two images shows the retry neither created a second receipt nor
        // sent the first photo again.
        List<TFReceipt> after = receipts();
        assertEquals(before + 1, after.size());
        assertEquals(2, after.get(0).getImages().size());

        PhotoReceiptActivity second = start(failing(service(), "createNewReceipt", 1)).get();
        // Here the first createNewReceipt call fails, before any photo is uploaded; the positive
        // button confirms the send.
        click(PhotoReceiptJobsTest.edit(second), R.id.btn_send_receipt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The neutral button of the error alert gives up, so the callback reports an error.
        Await.until(() -> message().equals(second.getString(R.string.ubiq_sdkp_sending_receipt_dialog_error_message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        Await.until(second::isFinishing);
        // The list carries over from the first session, hence done followed by error, and no
        // receipt was added.
        assertEquals("[done, error]", outcome.toString());
        assertEquals(before + 1, receipts().size());
    }

    @Test
    public void camera2_usedWhenACameraReportsFullSupport() throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        // The full hardware level is the characteristic under test for choosing the camera2
        // capture fragment.
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Two JPEG output sizes are offered, 800×600 and 640×480.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* JPEG */, new Size(800, 600)).addOutputSize(new Size(640, 480)).build());
        ShadowCameraManager cameras = Shadow.extract(app.application().getSystemService(CameraManager.class));
        cameras.addCamera("0", characteristics);
        // camera2 reads its picture from the reader shadow, not from the legacy camera shadow set
        // in setUp.
        Device.DeviceImageReader.picture = Device.jpeg(220);

        PhotoReceiptActivity engine = start(service()).get();
        assertTrue(engine.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentPhotoReceiptCaptureLollipop);
        // The torch is switched on so the photo's parameters must record flash as true.
        engine.findViewById(R.id.btn_torch).performClick();
        engine.findViewById(R.id.btn_take_picture).performClick();
        // Fires the listener the engine registered on its reader; without this call the edit
        // screen never appears.
        Device.DeviceImageReader.capture();
        Await.until(() -> engine.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentPhotoReceiptEdit);
        click(engine.getSupportFragmentManager().findFragmentById(R.id.container), R.id.btn_add_photo);
        Await.until(() -> engine.getReceipt().getPhotoReceipts().size() == 1);
        JSONObject photo = engine.getReceipt().getPhotoReceipts().get(0).getJSONParams();
        // The photo's JSON parameters name the camera API used and whether flash was on.
        assertEquals("CameraAPI2New", photo.getString("cameraApi"));
        assertTrue(photo.getBoolean("flash"));
    }

    @Test
    public void noCameraPermission_alertsThenCancelsWhenLeft() {
        // Undoes the grant made in setUp.
        shadowOf(app.application()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<PhotoReceiptActivity> engine = start(service());
        assertEquals(engine.get().getString(R.string.ubiq_sdkp_alert_permission_camera_message), message());
        // Leaving the screen while the permission alert shows finishes it with a single cancel.
        engine.pause().stop();
        assertTrue(engine.get().isFinishing());
        assertEquals("[cancel]", outcome.toString());
    }

    /** Starts a capture as TFReceiptManager.acquireReceipt does, through that service. */
    private ActivityController<PhotoReceiptActivity> start(TFReceiptService service) {
        // acquireReceipt only starts the activity; the screen itself is built from the intent
        // below.
        UbiqEngine.acquireReceipt(app.application(), service, false, false, null, new UbiqEngine.Callback() {
            public void onDone(String receiptId) {
                outcome.add("done");
            }

            public void onCancel() {
                outcome.add("cancel");
            }

            public void onError(TFError error) {
                outcome.add("error");
            }
        });
        Intent intent = shadowOf(app.application()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume.
        ActivityController<PhotoReceiptActivity> engine = Robolectric.buildActivity(PhotoReceiptActivity.class, intent).setup();
        // Robolectric never creates the preview surface on its own, so its callbacks are fired
        // here for the camera to open.
        Device.surfaceCreated(engine.get());
        // Runs the work queued during startup before the test touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    private TFReceiptService service() {
        // The manager's private service field is read by reflection, so wrapped calls and
        // receipts() see the same service the app uses.
        return ReflectionHelpers.getField(app.application().getTfReceiptManager(), "tfReceiptService");
    }

    /** The service, but its nth call of that method fails as a dropped connection does. */
    private static TFReceiptService failing(TFReceiptService service, String method, int nth) {
        // A one-element array holds the count because the lambda cannot assign a captured local.
        int[] calls = {0};
        return (TFReceiptService) Proxy.newProxyInstance(TFReceiptService.class.getClassLoader(),
                new Class<?>[]{TFReceiptService.class}, (proxy, m, args) -> {
                    // The pre-increment counts calls from 1: with nth 2 the first call passes (1),
                    // the second fails (2), the third passes (3).
                    if (!m.getName().equals(method) || ++calls[0] != nth) {
                        return m.invoke(service, args);
                    }
                    // The failing call answers its callback at once with the default error;
                    // promise() is unsupported, so only the callback path can be used.
                    return new TFCall<Object>() {
                        public void enqueue(TFCallback<Object> callback) {
                            callback.onFail(TFError.DEFAULT_ERROR);
                        }

                        public Promise<Object, TFCallException, Void> promise() {
                            throw new UnsupportedOperationException();
                        }

                        public void cancel() {
                        }

                        public TFCall<Object> clone() {
                            return this;
                        }
                    };
                });
    }

    private List<TFReceipt> receipts() {
        Outcome<List<TFReceipt>> list = new Outcome<>();
        // Fetches new data rather than cached, so the list reflects uploads made during the test.
        app.application().getTfReceiptManager().getReceiptList(ServiceRequestMode.FetchNewData, "0", "100", list);
        return list.value();
    }

    private static void addPhoto(PhotoReceiptActivity engine) {
        // Counted first so the wait below detects exactly one added photo.
        int photos = engine.getReceipt().getPhotoReceipts().size();
        click(PhotoReceiptJobsTest.edit(engine), R.id.btn_add_photo);
        Await.until(() -> engine.getReceipt().getPhotoReceipts().size() == photos + 1
                && engine.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // Idles after the click so the work it posted runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta keys pressed.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The message of the alert showing last, or "". */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing alert counts: a dismissed dialog stays the latest one, and this check
        // keeps its old text out.
        TextView message = dialog instanceof AlertDialog && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message == null ? "" : message.getText().toString();
    }
}
