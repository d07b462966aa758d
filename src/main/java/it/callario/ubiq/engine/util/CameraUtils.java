package it.callario.ubiq.engine.util;

import android.annotation.TargetApi;
import android.os.Build;

import it.norlarel.sdk.utils.TFLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {

    private static final String TAG = CameraUtils.class.getSimpleName();

    private CameraUtils() {
        /* this class is not to be instantiated */
    }

    /**
     * This is the area of a region of the given height at s's aspect ratio. It is computed in long
     * to avoid overflow; for example, height 3000 at 4:3 gives 3000*3000*4/3 = 12,000,000.
     */
    private static int usableArea(int width, CameraSize s) {
        return (int) ((long) width * width * s.getWidth() / s.getHeight());
    }

    /**
     * This is the height of the largest region at the aspect ratio of w by h that fits inside s.
     */
    private static int usableHeight(CameraSize s, int w, int h) {
        return (long) s.getHeight() * w <= (long) s.getWidth() * h ? s.getHeight() : (int) ((long) s.getWidth() * h / w);
    }

    /**
     * Choose the picture size within the pixel limit with the largest usable area
     * at the aspect ratio of <i>w</i> by <i>h</i>.
     *
     * @param sizes list of all supported sizes
     * @param w target width
     * @param h target height
     * @param max maximum value of pixels, ignored if invalid number (negative)
     *
     * @return chosen size
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static android.util.Size chooseOptimalSize(android.util.Size[] sizes, int w, int h, int max) {
        // sizes must not be empty. An empty array reaches Collections.max in the fallback and
        // throws NoSuchElementException.
        final List<CameraSize> converted = new ArrayList<>(sizes.length);

        for (final android.util.Size s : sizes) {
            converted.add(new CameraSize(s.getWidth(), s.getHeight()));
        }

        final CameraSize chosen = chooseOptimalSize(converted.toArray(new CameraSize[converted.size()]), w, h, max);
        return new android.util.Size(chosen.getWidth(), chosen.getHeight());
    }

    /**
     * Choose the picture size within the pixel limit with the largest usable area
     * at the aspect ratio of <i>w</i> by <i>h</i>.
     *
     * @param sizes list of all supported sizes
     * @param w target width
     * @param h target height
     * @param max maximum value of pixels, ignored if invalid number (negative)
     *
     * @return chosen size, or the first one if it is not in the list
     */
    public static android.hardware.Camera.Size chooseOptimalSize(List<android.hardware.Camera.Size> sizes, int w, int h, int max) {
        final List<CameraSize> converted = new ArrayList<>(sizes.size());

        for (final android.hardware.Camera.Size s : sizes) {
            converted.add(new CameraSize(s.width, s.height));
        }

        final CameraSize chosen = chooseOptimalSize(converted.toArray(new CameraSize[converted.size()]), w, h, max);

        // The matching entry from the caller's own list is returned, matched by width and height.
        for (final android.hardware.Camera.Size size : sizes) {
            if (size.width == chosen.width && size.height == chosen.height) {
                return size;
            }
        }

        // This is reached only if no entry matches, which selection from a non-empty list never
        // produces.
        return sizes.get(0);
    }

    /**
     * Choose the picture size within the pixel limit with the largest usable area
     * at the aspect ratio of <i>w</i> by <i>h</i>.
     *
     * @param choices list of all supported sizes
     * @param w target width
     * @param h target height
     * @param max maximum value of pixels, ignored if invalid number (negative)
     *
     * @return chosen size, the largest one if none fits
     */
    public static CameraSize chooseOptimalSize(final CameraSize[] choices, final int w, final int h, final int max) {
        final CameraSize target = new CameraSize(w, h);
        CameraSize result = null;

        for (final CameraSize size : choices) {
            final int width = size.getWidth();
            final int height = size.getHeight();

            // Megapixels are logged to one decimal: 4000x3000 gives 12,000,000/100000 = 120, shown
            // as 12.0MP.
            TFLogger.d(TAG, "Picture: " + width + "x" + height + " (" + (width * height / 100000 / 10.0F) + "MP)");

            // A negative max disables the pixel limit.
            if ((width * height <= max) || (max < 0)) {
                if (result == null) {
                    result = size;
                } else {
                    // Sizes are ranked by the height usable at the target aspect. The
                    // >= lets a later size of equal usable area win.
                    if (usableArea(usableHeight(size, w, h), target) >= usableArea(usableHeight(result, w, h), target)) {
                        result = size;
                    }
                }
            }
        }

        // If nothing is within the limit, the largest size is taken even though it exceeds max.
        if (result == null) { /* fallback */
            TFLogger.e(TAG, "Couldn't find any suitable picture size", null);
            result = Collections.max(Arrays.asList(choices), new CompareSizesByArea());
        }

        TFLogger.d(TAG, "Selected picture size: " + result.getWidth() + "x" + result.getHeight());

        return result;
    }

    /**
     * Choose the best (smallest) representation with same aspect ratio
     * which is larger than <i>w</i> by <i>h</i>.
     *
     * @param sizes list of all supported sizes
     * @param w expected minimum width
     * @param h expected minimum height
     * @param sw screen width
     * @param sh screen height
     * @param a picture aspect size
     * @return chosen size
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static android.util.Size chooseOptimalSize(android.util.Size[] sizes, int w, int h, int sw, int sh, android.util.Size a) {
        final List<CameraSize> converted = new ArrayList<>(sizes.length);

        for (final android.util.Size s : sizes) {
            converted.add(new CameraSize(s.getWidth(), s.getHeight()));
        }

        final CameraSize chosen = chooseOptimalSize(converted.toArray(new CameraSize[converted.size()]), w, h, sw, sh, new CameraSize(a.getWidth(), a.getHeight()));

        return new android.util.Size(chosen.getWidth(), chosen.getHeight());
    }

    /**
     * Choose the best (smallest) representation with same aspect ratio
     * which is larger than <i>w</i> by <i>h</i>.
     *
     * @param sizes list of all supported sizes
     * @param w expected minimum width
     * @param h expected minimum height
     * @param sw screen width
     * @param sh screen height
     * @param a picture aspect size
     * @return chosen size, or the first one if it is not in the list
     */
    public static android.hardware.Camera.Size chooseOptimalSize(List<android.hardware.Camera.Size> sizes, int w, int h, int sw, int sh, android.hardware.Camera.Size a) {
        final List<CameraSize> converted = new ArrayList<>(sizes.size());

        for (final android.hardware.Camera.Size s : sizes) {
            converted.add(new CameraSize(s.width, s.height));
        }

        final CameraSize chosen = chooseOptimalSize(converted.toArray(new CameraSize[converted.size()]), w, h, sw, sh, new CameraSize(a.width, a.height));

        for (final android.hardware.Camera.Size s : sizes) {
            if (s.width == chosen.width && s.height == chosen.height) {
                return s;
            }
        }

        return sizes.get(0);
    }

    /**
     * Choose the best (smallest) representation with same aspect ratio
     * which is larger than <i>w</i> by <i>h</i>.
     *
     * @param choices list of all supported sizes
     * @param w expected minimum width
     * @param h expected minimum height
     * @param sw screen width
     * @param sh screen height
     * @param a picture aspect size
     *
     * @return chosen size, the first choice if none matches
     */
    private static CameraSize chooseOptimalSize(CameraSize[] choices, final int w, final int h, final int sw, final int sh, final CameraSize a) {
        final List<CameraSize> bigEnough = new ArrayList<>();
        final List<CameraSize> notBigEnough = new ArrayList<>();

        final int width = a.getWidth();
        final int height = a.getHeight();

        for (final CameraSize s: choices) {
            TFLogger.d(TAG, "Preview: " + s.getWidth() + "x" + s.getHeight());
            // The aspect check is exact after integer truncation: with a at 4000x3000, 1440x1080
            // passes because 1440*3000/4000 = 1080. Sizes larger than the screen are dropped, and
            // a zero-width a throws ArithmeticException.
            if (s.getWidth() <= sw && s.getHeight() <= sh && s.getHeight() == s.getWidth() * height / width)  {
                if (s.getWidth() >= w && s.getHeight() >= h) {
                    bigEnough.add(s);
                } else {
                    notBigEnough.add(s);
                }
            }
        }

        CameraSize result;

        // Pick the smallest of those, assuming we found any
        if (bigEnough.size() > 0) {
            result = Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            result = Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            TFLogger.e(TAG, "Couldn't find any suitable preview size", null);
            // This ignores aspect and screen limits, and an empty array throws
            // ArrayIndexOutOfBoundsException.
            result = choices[0];
        }

        TFLogger.d(TAG, "Selected preview size: " + result.getWidth() + "x" + result.getHeight());
        return result;
    }
    
    public static int guessMaxResolution() {
        final long maxMemory = Runtime.getRuntime().maxMemory();
        // A 256MB heap gives 268,435,456/2/6 = 22,369,621 pixels, logged as 22.3MP.
        final int result = (int) ((maxMemory / 2) / 6);
        final int mb = 1024 * 1024;

        TFLogger.d(TAG, "Max memory: " + (maxMemory / mb) + "MB, max resolution: " + result + " (" + (result / 100000 / 10.0F) + "MP)");

        return result;
    }

    /**
     * Sizes are ordered by pixel count, and equal areas compare as equal.
     */
    private static class CompareSizesByArea implements Comparator<CameraSize> {
        @Override
        public int compare(CameraSize lhs, CameraSize rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * This is an immutable pair without equals(), so matches elsewhere compare width and height
     * directly.
     */
    private static final class CameraSize {
        private final int width;
        private final int height;

        private CameraSize(final int width, final int height) {

            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

}
