package it.callario.ubiq.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLegacyBitmap;

import it.norlarel.sdk.R;

/**
 * The device's part in the engine's tests: a back camera that focuses at once and takes the picture
 * the test sets (android.hardware.Camera and camera2's JPEG reader), the display's surface, and bitmap transforms that keep their pixels (Robolectric's
 * legacy bitmaps drop them when a matrix rotates or scales).
 */
public final class Device {

    private Device() {
    }

    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /** the JPEG the next takePicture delivers */
        public static byte[] picture;
        @RealObject
        private Camera camera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            if (callback != null) {
                callback.onAutoFocus(true, camera);
            }
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(picture, camera);
        }
    }

    /** The camera2 device's JPEG output: delivers the picture the test sets. */
    @Implements(ImageReader.class)
    public static class DeviceImageReader extends ShadowImageReader {
        public static byte[] picture;
        private static ImageReader.OnImageAvailableListener listener;
        private static ImageReader reader;
        @RealObject
        private ImageReader imageReader;

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
            DeviceImageReader.listener = listener;
            reader = imageReader;
        }

        /** The camera writes the picture it was asked for. */
        public static void capture() {
            listener.onImageAvailable(reader);
        }

        @Implementation
        protected Image acquireLatestImage() {
            return new Image() {
                public int getFormat() { return ImageFormat.JPEG; }
                public int getWidth() { return 640; }
                public int getHeight() { return 480; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public void close() { }

                public Plane[] getPlanes() {
                    return new Plane[]{new Plane() {
                        public int getRowStride() { return 0; }
                        public int getPixelStride() { return 0; }
                        public ByteBuffer getBuffer() { return ByteBuffer.wrap(picture); }
                    }};
                }
            };
        }
    }

    @Implements(Bitmap.class)
    public static class DeviceBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
            Bitmap out = ShadowLegacyBitmap.createBitmap(src, x, y, w, h, m, filter);
            if (m == null || m.isIdentity()) {
                return out;
            }
            // each pixel of the result from the source pixel the inverse matrix points at
            RectF bounds = new RectF(0, 0, w, h);
            m.mapRect(bounds);
            Matrix inverse = new Matrix();
            m.invert(inverse);
            float[] v = new float[9];
            inverse.getValues(v);
            int[] in = new int[w * h];
            src.getPixels(in, 0, w, x, y, w, h);
            int ow = out.getWidth();
            int oh = out.getHeight();
            int[] px = new int[ow * oh];
            for (int j = 0; j < oh; j++) {
                for (int i = 0; i < ow; i++) {
                    float dx = i + bounds.left + .5f;
                    float dy = j + bounds.top + .5f;
                    int sx = (int) (v[0] * dx + v[1] * dy + v[2]);
                    int sy = (int) (v[3] * dx + v[4] * dy + v[5]);
                    if (sx >= 0 && sy >= 0 && sx < w && sy < h) {
                        px[j * ow + i] = in[sy * w + sx];
                    }
                }
            }
            out.setPixels(px, 0, ow, 0, 0, ow, oh);
            return out;
        }
    }

    /** The device's back camera. */
    public static void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A landscape JPEG of one grey: 220 is a lit receipt, 20 one in the dark. */
    public static byte[] jpeg(int grey) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(grey, grey, grey));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The display creates the capture screen's preview surface. */
    public static void surfaceCreated(Activity activity) {
        ViewGroup preview = activity.findViewById(R.id.preview_container);
        SurfaceView view = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }
}
