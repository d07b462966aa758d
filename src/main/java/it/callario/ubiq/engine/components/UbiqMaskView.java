package it.callario.ubiq.engine.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.View;

import it.norlarel.sdk.R;

/**
 * This View draws the vertical guide lines and, if needed, the horizontal separator line
 */

public class UbiqMaskView extends View {

    // whether the separator below the last taken photo is drawn
    private boolean mShowMultiShotBackground = false;
    /**
     * Must be set before the first layout with a non-zero size, because onLayout calls it
     * unconditionally.
     */
    private UbiqMaskViewListener mListener;

    /**
     * This callback interface will inform the user about events of this View when it occurs
     */
    public interface UbiqMaskViewListener {
        void onMaskViewGetWidth(int maskWidth);
    }

    // Painters
    // Cached for speed
    private Paint verticalLines = new Paint();
    private Paint lastPhotoSeparator;

    /**
     * All four points are zero until the first non-zero layout, so an earlier draw puts every
     * guide at the origin.
     */
    private final Point pointTopLeft;
    private final Point pointTopRight;
    private final Point pointBottomRight;
    private final Point pointBottomLeft;

    public UbiqMaskView(Context context) {
        super(context);

        // Painter for vertical lines
        verticalLines.setColor(ContextCompat.getColor(context, R.color.ubiq_sdkp_mask_view_vertical_guides));
        verticalLines.setStrokeWidth(context.getResources().getDimension(R.dimen.ubiq_sdkp_mask_view_stroke_size_normal));

        // Separators
        lastPhotoSeparator = new Paint();
        lastPhotoSeparator.setColor(ContextCompat.getColor(context, R.color.ubiq_sdkp_capture_horizontal_last_photo_separator));
        // The width is in raw pixels, not a dimension resource, so it does not scale with screen
        // density.
        lastPhotoSeparator.setStrokeWidth(2f);

        // Cached points, computed in onLayout and reused by onDraw
        pointTopLeft = new Point();
        pointTopRight = new Point();
        pointBottomRight = new Point();
        pointBottomLeft = new Point();
    }

    /**
     * Sets the listener notified with the usable width of the mask
     */
    public void setUbiqMaskViewListener(UbiqMaskViewListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the horizontal separator below the last taken photo
     *
     * @param showMultiShotBackground whether the separator is drawn; the view is always invalidated to repaint it
     */
    public void showMultiShotBackground(boolean showMultiShotBackground) {
        mShowMultiShotBackground = showMultiShotBackground;
        // The flag is only read in onDraw, so a redraw is needed for the change to show.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // A zero-sized pass is skipped so the listener never gets a bogus width: with width 0 and
        // a margin of 16 the usable width would come out as -32.
        if (getWidth() == 0 || getHeight() == 0) return;

        //set the coordinates of the two vertical lines
        int sidesMargin = (int) getContext().getResources().getDimension(R.dimen.ubiq_sdkp_mask_view_margin);
        pointTopLeft.set(sidesMargin, 0);
        // Example: width 1080 and margin 40 put the lines at x 40 and x 1040, and the listener
        // gets 1000.
        pointTopRight.set(getWidth() - sidesMargin, 0);
        pointBottomRight.set(getWidth() - sidesMargin, getHeight());
        pointBottomLeft.set(sidesMargin, getHeight());

        // Returns the usable margin width
        mListener.onMaskViewGetWidth(pointTopRight.x - pointTopLeft.x);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background
        if (mShowMultiShotBackground) {
            // Draw the horizontal line to separate last taken photo from the remaining part of the background
            final float yCoordLastPicture = getContext().getResources().getDimension(R.dimen.ubiq_sdkp_capture_last_receipt_image_height);
            // The separator spans the whole canvas, not just the area between the margins. Its y
            // is a fixed distance from the top whatever the view height.
            canvas.drawLine(0, yCoordLastPicture, canvas.getWidth(), yCoordLastPicture, lastPhotoSeparator);
        }
        // Finally draw the verticals
        canvas.drawLine(pointTopRight.x, pointTopRight.y, pointBottomRight.x, pointBottomRight.y, verticalLines);
        canvas.drawLine(pointBottomLeft.x, pointBottomLeft.y, pointTopLeft.x, pointBottomLeft.y, verticalLines);
        canvas.drawLine(pointBottomLeft.x, pointBottomLeft.y, pointTopLeft.x, pointTopLeft.y, verticalLines);
    }
}
