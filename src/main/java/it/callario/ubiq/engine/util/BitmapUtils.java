package it.callario.ubiq.engine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import it.norlarel.sdk.utils.TFLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();
    private BitmapUtils() {
    }

    /**
     * Calculates luminance by simple formula
     *
     * @param bitmap bitmap to calculate on
     * @return luminance (brightness), float range 0.0f to 2.0f
     */
    public static float getLuminance(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        long redBucket = 0;
        long greenBucket = 0;
        long blueBucket = 0;

        // Reading one row at a time keeps the buffer at width ints instead of a copy of the whole
        // image. The sums are long because a large all-white image exceeds the int range per
        // channel.
        final int[] oneLine = new int[width];

        for (int i=0; i<height; i++) {
            bitmap.getPixels(oneLine, 0, width, 0, i, width, 1);
            for (int color : oneLine) {
                final int r = Color.red(color);

                redBucket += r;
                greenBucket += Color.green(color);
                blueBucket += Color.blue(color);
            }
        }

        // The weights add up to 1.0, so dividing by 255 per pixel gives 0..1, and doubling gives
        // the documented 0..2. An all-white image yields 2.0, an all-black one 0.0, and a grey of
        // 128 about 1.0.
        float brightness = (redBucket * 0.299f + greenBucket * 0.587f + blueBucket * 0.114f) / (width * 255L * height) * 2.0f;

        return brightness;
    }

    /**
     * Straightens the area given by the four corners and crops it.
     *
     * @param bitmap image to crop
     * @param topLeft corner
     * @param topRight corner
     * @param bottomRight corner
     * @param bottomLeft corner
     * @param recycle recycle original if true
     * @return cropped bitmap
     */
    public static Bitmap perspectiveCrop(Bitmap bitmap, PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft, boolean recycle) {
        // The corner order must match dest below (top left, top right, bottom right, bottom left),
        // or setPolyToPoly maps the quad mirrored or twisted.
        final float[] src = new float[8];
        src[0] = topLeft.x;
        src[1] = topLeft.y;
        src[2] = topRight.x;
        src[3] = topRight.y;
        src[4] = bottomRight.x;
        src[5] = bottomRight.y;
        src[6] = bottomLeft.x;
        src[7] = bottomLeft.y;

        final float topSide = topRight.x - topLeft.x;
        final float bottomSide = bottomRight.x - bottomLeft.x;
        final float leftSide = bottomLeft.y - topLeft.y;
        final float rightSide = bottomRight.y - topRight.y;

        // The output takes the shorter of each pair of opposite sides. Corners must run clockwise
        // from top left with positive spans; otherwise width or height is zero or negative and the
        // final createBitmap throws.
        final float width = Math.min(topSide, bottomSide);
        final float height = Math.min(leftSide, rightSide);

        final float[] dest = new float[8];
        dest[0] = 0;
        dest[1] = 0;
        dest[2] = width;
        dest[3] = 0;
        dest[4] = width;
        dest[5] = height;
        dest[6] = 0;
        dest[7] = height;

        final Matrix matrix = new Matrix();
        // Four point pairs give a full perspective transform that maps topLeft to 0,0 and
        // bottomRight to width,height.
        matrix.setPolyToPoly(src, 0, dest, 0, src.length / 2);

        final int origWidth = bitmap.getWidth();
        final int origHeight = bitmap.getHeight();

        // createBitmap moves the transformed content so its bounding box starts at 0,0, which
        // shifts the mapped quad away from 0,0. The offsets below estimate that shift from the
        // mapped image corners.
        Bitmap straightened = Bitmap.createBitmap(bitmap, 0, 0, origWidth, origHeight, matrix, true);
        // The source is recycled only after the transformed copy exists, because createBitmap
        // still reads it.
        if (recycle) {
            bitmap.recycle();
        }

        // These are the four corners of the original image. Their order does not matter, because
        // only the most negative x and y are used.
        final float[] srcInMappedCoordinates = new float[8];
        srcInMappedCoordinates[0] = 0;
        srcInMappedCoordinates[1] = 0;
        srcInMappedCoordinates[2] = origWidth;
        srcInMappedCoordinates[3] = 0;
        srcInMappedCoordinates[4] = 0;
        srcInMappedCoordinates[5] = origHeight;
        srcInMappedCoordinates[6] = origWidth;
        srcInMappedCoordinates[7] = origHeight;

        matrix.mapPoints(srcInMappedCoordinates);

        // The offset is how far the mapped image reaches below 0, floored at 0. For example,
        // mapped x values of -120, 30, 900 and 1000 give 120.
        float cropOffsetX = 0;
        for (int i=0; i<srcInMappedCoordinates.length; i+=2) {
            cropOffsetX = Math.max(-srcInMappedCoordinates[i], cropOffsetX);
        }

        float cropOffsetY = 0;
        for (int i=1; i<srcInMappedCoordinates.length; i+=2) {
            cropOffsetY = Math.max(-srcInMappedCoordinates[i], cropOffsetY);
        }

        // Offsets and size are truncated to whole pixels. The crop must lie inside straightened,
        // or createBitmap throws.
        Bitmap cropped = Bitmap.createBitmap(straightened, (int) cropOffsetX, (int) cropOffsetY, (int) width, (int) height, null, false);
        straightened.recycle();

        return cropped;
    }

    /**
     * Gets the bottom part of a Bitmap
     *
     * @param bitmap bitmap to slice
     * @param bottomHeight calculated from bottom, to top
     * @param baseWidth expected width to avoid scaling
     * @return creates a bottom slice (copy) of original bitmap
     */
    public static Bitmap getBottomSlice(final Bitmap bitmap, final int bottomHeight, final int baseWidth) {
        // bottomHeight is in baseWidth units. For a 2000-wide bitmap with baseWidth 1000, the
        // scale is 0.5, so bottomHeight 100 takes 200 source rows and yields 1000x100. At equal
        // widths the scale is 1 and exactly bottomHeight rows are copied.
        int cropY = 0;
        float scaleFactor;

        if (bitmap.getWidth() > baseWidth) {
            scaleFactor = (float) baseWidth / bitmap.getWidth();
            cropY = bitmap.getHeight() - (int) (bottomHeight / scaleFactor);
        } else {
            scaleFactor = (float) baseWidth / bitmap.getWidth();
            cropY = bitmap.getHeight() - (int) (bottomHeight / scaleFactor);
        }

        final Matrix m = new Matrix();
        m.setScale(scaleFactor, scaleFactor);

        // If the converted height exceeds the bitmap height, cropY is negative and createBitmap
        // throws.
        final int cropHeight = bitmap.getHeight() - cropY;

        return Bitmap.createBitmap(bitmap /* original */, 0, cropY, bitmap.getWidth(), cropHeight, m, true /* filter */);
    }

    /**
     * rotates 90 degree and crops centered
     *
     * @param bitmap image to crop
     * @param srcWidth expected width after rotation (and scaling, if filter)
     * @param srcHeight expected height after rotation (and scaling, if filter)
     * @param filter scale and filter the result if true
     * @return cutted copy
     */
    public static Bitmap rotateCenterCrop(final Bitmap bitmap, final int srcWidth, final int srcHeight, final boolean filter) {
        final int origHeight = bitmap.getHeight();
        final int origWidth = bitmap.getWidth();

        // This is the tallest full-width crop whose height:width equals srcWidth:srcHeight. For
        // example, 1000x1000 with 400x800 gives 500, so the crop is 1000x500 from y 250. Integer
        // division truncates, and a srcHeight of 0 throws ArithmeticException.
        int targetHeight = (origWidth * srcWidth) / srcHeight;
        final int targetWidth;

        float scale;

        // If the image is too short, the full height is kept and the width is narrowed instead.
        // For example, 1000x400 with 400x800 gives an 800x400 crop from x 100.
        if (origHeight < targetHeight) {
            targetWidth = (origHeight * srcHeight) / srcWidth;
            targetHeight = origHeight;
            scale = (float) srcWidth / origHeight;
        } else {
            targetWidth = origWidth;
            scale = (float) srcHeight / origWidth;
        }

        final int deltaX = (origWidth - targetWidth) / 2;
        final int deltaY = (origHeight - targetHeight) / 2;

        final Matrix matrix = new Matrix();
        matrix.setRotate(90f);

        // Without filter, the rotated crop keeps the source resolution and scale is unused.
        if (filter) {
            matrix.postScale(scale, scale);
        }

        final Bitmap centerCropped = Bitmap.createBitmap(bitmap, deltaX /* x */, deltaY /* y */, targetWidth, targetHeight, matrix, filter /* filter */);

        return centerCropped;
    }

    /**
     * Scale bitmap down until it fits the dimensions.
     *
     * @param bitmap original bitmap
     * @param maxWidth max width to fit
     * @param maxHeight max height to fit
     * @return bitmap, scaled down or same as original
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // A negative side is derived from the other at the bitmap's aspect ratio. For example,
        // 4000x3000 with maxWidth 800 and maxHeight -1 gives 600. Only one side may be negative.
        if (maxHeight < 0) {
            maxHeight = maxWidth * bitmap.getHeight() / bitmap.getWidth();
        }

        if (maxWidth < 0) {
            maxWidth = maxHeight * bitmap.getWidth() / bitmap.getHeight();
        }

        // The input instance itself is returned when it already fits, so recycling the result also
        // recycles the input.
        if (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight) {
            return bitmap;
        }

        int scaleX = bitmap.getWidth() - maxWidth;
        int scaleY = bitmap.getHeight() - maxHeight;

        int targetWidth;
        int targetHeight;

        // The side that exceeds its limit by more pixels is pinned to that limit, and the other
        // follows the aspect ratio, unless that would overflow the other limit. For example,
        // 4000x3000 into 1000x1000 gives 1000x750, and 4000x1000 into 3000x200 gives 800x200.
        if (bitmap.getHeight() * maxWidth / bitmap.getWidth() <= maxHeight
                && (scaleX > scaleY || bitmap.getWidth() * maxHeight / bitmap.getHeight() > maxWidth)) {
            targetWidth = maxWidth;
            targetHeight = bitmap.getHeight() * maxWidth / bitmap.getWidth();
        } else {
            targetHeight = maxHeight;
            targetWidth = bitmap.getWidth() * maxHeight / bitmap.getHeight();
        }

        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);

        return scaled;
    }

    /**
     * Calculates a sample size for the decoder, to scale down while decoding the bitmap to save memory
     * (at most 2x the requested pixels).
     *
     * @param options options, containing the image sides
     * @param reqWidth the wanted width
     * @param reqHeight the wanted height
     * @return sample size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The rounded ratio per axis is computed and the smaller is kept. For example, 4000x3000
        // with 1000x1000 gives 3 and 4, so 3; 12M/9 is about 1.33M, under 2M, so 3 stays. The
        // decoder rounds this down to a power of two.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so we should
            // factor that in as well.
            final float reqSize = (float) (reqWidth * reqHeight * 2);
            final float totalPixels = (float) width * (float) height;

            // Anything more than 2x the requested pixels we'll sample down further
            while ((totalPixels / (float) (inSampleSize * inSampleSize)) > reqSize) {
                ++inSampleSize;
            }
        }

        return inSampleSize;
    }

    /**
     * Loads a bitmap from an input stream, scaled to the wanted size.
     *
     * @param stream stream to read from
     * @param reqWidth requested width for the image
     * @param reqHeight requested height for the image
     * @param alphaAllowed set to <tt>true</tt> if alpha channel should be included
     * @return loaded and scaled bitmap
     */
    public static Bitmap decodeSampledBitmapFromInputStream(InputStream stream, int reqWidth, int reqHeight, boolean alphaAllowed) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills only outWidth and outHeight and returns no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(stream, null, options);

        try {
            // The bounds pass consumes bytes, so the stream must support mark/reset and be marked
            // at the image start.
            stream.reset(); /* to old position */
        } catch (IOException e) {
            TFLogger.e(TAG, "Could not reset the InputStream", e);
            return null;
        }

        // Negative sides are derived from the decoded bounds, as in createScaledBitmap. Only one
        // may be negative.
        if (reqHeight < 0) {
            reqHeight = reqWidth * options.outHeight / options.outWidth;
        }

        if (reqWidth < 0) {
            reqWidth = reqHeight * options.outWidth / options.outHeight;
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel without alpha, half of ARGB_8888.
        options.inPreferredConfig = alphaAllowed ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(stream, null, options);
    }

    /**
     * Decodes bitmap from file, calculates how much it needs to sample the image to match the requested size.
     *
     * @param file to decode from
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @param alphaAllowed set to <tt>true</tt> if alpha channel should be included
     * @return decoded bitmap
     */
    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight, boolean alphaAllowed) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The file is decoded twice: once for its bounds, then for its pixels.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        if (reqHeight < 0) {
            reqHeight = reqWidth * options.outHeight / options.outWidth;
        }

        if (reqWidth < 0) {
            reqWidth = reqHeight * options.outWidth / options.outHeight;
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = alphaAllowed ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Simply loads the bitmap, with or without alpha channel.
     *
     * @param filename filename
     * @param alphaAllowed set to false to skip decoding of alpha channel
     * @return bitmap
     */
    public static Bitmap loadBitmap(final String filename, final boolean alphaAllowed) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inPreferredConfig = alphaAllowed ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // No sampling is done, so this decodes at full resolution.
        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);

        return bitmap;
    }
}
