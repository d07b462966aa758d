/*
 * Shows a four-corner crop frame that the user reshapes by dragging the corner anchors. The
 * corners are created once, on the first layout, inset by a margin from the view's edges. A
 * touch-down picks the corner whose anchor square holds the finger, each move drags that corner
 * within bounds, and up or cancel lets it go. Every draw re-checks the shape: each corner must be
 * near a right angle and each side must exceed percentSize of the view. That check sets the ok or
 * error colour and anchor image, and tells the listener whether cropping is allowed.
 */
package it.callario.ubiq.engine.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import it.norlarel.sdk.R;

public class UbiqGridView extends View {

    /**
     * Corner indices run clockwise from top-left; they are stored in pointIndexToMove and passed
     * to onGridViewCornerMoved.
     */
    public static final int POINT_TOP_LEFT = 0;
    public static final int POINT_TOP_RIGHT = 1;
    public static final int POINT_BOTTOM_RIGHT = 2;
    public static final int POINT_BOTTOM_LEFT = 3;

    /**
     * Means no corner is being dragged.
     */
    static final int POINT_NULL = -1;

    /**
     * Set by checkPointCorner on touch-down and reset on up or cancel; moves are ignored while it
     * is POINT_NULL.
     */
    private int pointIndexToMove = POINT_NULL;

    /**
     * Null until the first onLayout. redrawGrid and dragging change these objects in place rather
     * than replacing them.
     */
    public Point pointTopLeft;
    public Point pointTopRight;
    public Point pointBottomRight;
    public Point pointBottomLeft;

    /**
     * Set as a side effect of checkAngles, so callers can tell an angle failure from a size
     * failure.
     */
    public boolean gridErrorAngles = false;
    /**
     * Minimum side as a percentage of the view: with 20 and a height of 1000 px, the vertical
     * sides must be longer than 200 px.
     */
    public float percentSize;

    /**
     * Anchor width in pixels, used both to scale the anchor bitmaps and as the side of each touch
     * square.
     */
    private int widthAnchorPoint;

    private int colorGrid;
    private int colorGridError;

    /**
     * Result of the last checkStateGrid; picks the stroke colour and the anchor bitmap in onDraw.
     */
    private boolean isGridOK;

    private Paint gridPaint;
    private Path gridPath;

    public UbiqGridViewListener ubiqGridViewListener;

    private Bitmap imageAnchor;
    private Bitmap imageAnchorError;

    public interface UbiqGridViewListener {
        void OnGridViewInstantiate();
        void onGridAnchorsChangedCropAllow(boolean state);
        void onGridViewCornerMoved(int pointMoved);
    }

    public UbiqGridView(Context context, float percentSize) {
        super(context);
        this.percentSize = percentSize;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.widthAnchorPoint = (int) getResources().getDimension(R.dimen.ubiq_sdkp_grid_view_anchor_width);

        this.loadImageAnchor();
        this.loadImageAnchorError();

        this.colorGrid = ContextCompat.getColor(context, R.color.ubiq_sdkp_grid_view_ok);
        this.colorGridError = ContextCompat.getColor(context, R.color.ubiq_sdkp_grid_view_error);

        this.isGridOK = true;

        this.gridPaint = new Paint();
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setAntiAlias(true);
        this.gridPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.ubiq_sdkp_grid_view_stroke_width));
        this.gridPath = new Path();
    }

    private void loadImageAnchor()
    {
        Bitmap src = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ubiq_sdkp_crop_anchor_ok);
        // Keeps the aspect ratio: a 100x150 source scaled to width 60 gets height 150*60/100 = 90.
        int dstHeight = src.getHeight() * widthAnchorPoint / src.getWidth();
        imageAnchor = Bitmap.createScaledBitmap(src, widthAnchorPoint, dstHeight, true);
        // createScaledBitmap may hand back the source itself when no scaling is needed, so the
        // source is recycled only when a new bitmap was made.
        if (imageAnchor != src) {
            src.recycle();
        }
    }

    private void loadImageAnchorError()
    {
        Bitmap src = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ubiq_sdkp_crop_anchor_error);
        int dstHeight = src.getHeight() * widthAnchorPoint / src.getWidth();
        imageAnchorError = Bitmap.createScaledBitmap(src, widthAnchorPoint, dstHeight, true);
        if (imageAnchorError != src) {
            src.recycle();
        }
    }

    public void setUbiqGridViewListener(UbiqGridViewListener ubiqGridViewListener)
    {
        this.ubiqGridViewListener = ubiqGridViewListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Corners are created only on the first layout, so later layouts keep the user's
        // positions.
        if(pointTopRight == null || pointTopLeft == null || pointBottomLeft == null || pointBottomRight == null)
        {
            // With a margin of 40 on a 1080x1920 view, the corners start at (40,40), (1040,40),
            // (1040,1880) and (40,1880).
            int marginMaskView = (int) getContext().getResources().getDimension(R.dimen.ubiq_sdkp_mask_view_margin);
            pointTopLeft = new Point(marginMaskView, marginMaskView);
            pointTopRight = new Point(getWidth() - marginMaskView, marginMaskView);
            pointBottomRight = new Point(getWidth() - marginMaskView, getHeight() - marginMaskView);
            pointBottomLeft = new Point(marginMaskView, getHeight() - marginMaskView);
        }

        // Fires on every layout pass with a non-zero size, so the listener may be called more than
        // once.
        if(getWidth() != 0 && getHeight() != 0 && ubiqGridViewListener != null)
        {
            ubiqGridViewListener.OnGridViewInstantiate();
        }
    }

    public boolean isSurfaceAreaCropLargeEnought() {
        return checkSize();
    }

    private boolean checkSize() {
        // Uses the shorter of the two vertical sides and the shorter of the two horizontal sides,
        // measured as plain y and x differences.
        float lato1 = Math.min(pointBottomLeft.y - pointTopLeft.y, pointBottomRight.y - pointTopRight.y);
        float lato2 = Math.min(pointTopRight.x - pointTopLeft.x, pointBottomRight.x - pointBottomLeft.x);

        // With percentSize 30 and height 1000, mah is 300; a side of exactly 300 fails because the
        // test uses <=.
        float mah = getHeight() * (percentSize / 100f);
        float maw = getWidth() * (percentSize / 100f);

        if (lato1 <= mah || lato2 <= maw) {
            return false;
        }
        return true;
    }

    // Each corner must stay within 15 degrees of a right angle.
    private boolean checkAngles() {

        double angle1;
        double angle2;
        double angle3;
        double angle4;

        float angleBottomLeft;
        float angleBottomRight;
        float angleTopRight;
        float angleTopLeft;

        boolean res = false;

        // Direction of each edge: angle1 from bottom-left to top-left, angle2 from bottom-left to
        // bottom-right, angle3 from top-right to bottom-right, angle4 from top-right to top-left.
        angle1 = Math.atan2(pointTopLeft.y - pointBottomLeft.y, pointTopLeft.x - pointBottomLeft.x);
        angle2 = Math.atan2(pointBottomRight.y - pointBottomLeft.y, pointBottomRight.x - pointBottomLeft.x);
        angle3 = Math.atan2(pointBottomRight.y - pointTopRight.y, pointBottomRight.x - pointTopRight.x);
        angle4 = Math.atan2(pointTopLeft.y - pointTopRight.y, pointTopLeft.x - pointTopRight.x);

        // The difference of two edge directions gives the corner angle; values over 180 are folded
        // back, then the distance from 90 is kept. For an upright rectangle, angle1 is -90° and
        // angle2 is 0°, giving 90 and a deviation of 0.
        angleBottomLeft = (float)Math.abs(Math.toDegrees(angle1 - angle2));
        angleBottomLeft = angleBottomLeft > 180 ? 360 - angleBottomLeft : angleBottomLeft;
        angleBottomLeft = Math.abs(90 - Math.abs(angleBottomLeft));

        if(angleBottomLeft > 15)
        {
            res = true;
        }

        // Both edges here point into bottom-right, and reversing both keeps the angle between
        // them, so the same formula holds.
        angleBottomRight = (float)Math.abs(Math.toDegrees(angle2 - angle3));
        angleBottomRight = angleBottomRight > 180 ? 360 - angleBottomRight : angleBottomRight;
        angleBottomRight = Math.abs(90 - Math.abs(angleBottomRight));

        if(angleBottomRight > 15)
        {
            res = true;
        }

        angleTopRight = (float)Math.abs(Math.toDegrees(angle3 - angle4));
        angleTopRight = angleTopRight > 180 ? 360 - angleTopRight : angleTopRight;
        angleTopRight = Math.abs(90 - Math.abs(angleTopRight));

        if(angleTopRight > 15)
        {
            res = true;
        }

        angleTopLeft = (float)Math.abs(Math.toDegrees(angle1 - angle4));
        angleTopLeft = angleTopLeft > 180 ? 360 - angleTopLeft : angleTopLeft;
        angleTopLeft = Math.abs(90 - Math.abs(angleTopLeft));

        if(angleTopLeft > 15)
        {
            res = true;
        }

        // Any single corner past 15 degrees fails the whole frame.
        if (res) {
            gridErrorAngles = true;
            return false;
        }

        gridErrorAngles = false;
        return true;
    }

    /**
     * The listener is notified on every call, even when the state has not changed.
     */
    private void setErrorState() {
        isGridOK = false;

        if(ubiqGridViewListener != null)
        {
            ubiqGridViewListener.onGridAnchorsChangedCropAllow(false);
        }
    }

    private void setRightState() {
        isGridOK = true;

        if(ubiqGridViewListener != null)
        {
            ubiqGridViewListener.onGridAnchorsChangedCropAllow(true);
        }
    }

    /**
     * Angles are checked first; checkSize runs only when they pass, so gridErrorAngles reflects
     * only the angle test.
     */
    public void checkStateGrid() {
        if (checkAngles()) {
            if (checkSize()) {
                setRightState();;
            } else {
                setErrorState();
            }
        } else {
            setErrorState();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Validation runs on every draw, so both drags and redrawGrid update the colour and the
        // listener.
        checkStateGrid();

        // The path is rebuilt from the current corners in clockwise order each frame.
        gridPath.reset();
        gridPath.moveTo(pointTopLeft.x, pointTopLeft.y);
        gridPath.lineTo(pointTopRight.x, pointTopRight.y);
        gridPath.lineTo(pointBottomRight.x, pointBottomRight.y);
        gridPath.lineTo(pointBottomLeft.x, pointBottomLeft.y);
        gridPath.lineTo(pointTopLeft.x, pointTopLeft.y);
        gridPath.close();

        gridPaint.setColor(isGridOK ? colorGrid : colorGridError);

        canvas.drawPath(gridPath, gridPaint);

        Bitmap ico = isGridOK ? imageAnchor : imageAnchorError;

        // Each anchor is offset by half widthAnchorPoint so that it sits over its corner.
        canvas.drawBitmap(ico, pointTopLeft.x - this.widthAnchorPoint / 2, pointTopLeft.y - this.widthAnchorPoint / 2, null);
        canvas.drawBitmap(ico, pointTopRight.x - this.widthAnchorPoint / 2, pointTopRight.y - this.widthAnchorPoint / 2, null);
        canvas.drawBitmap(ico, pointBottomRight.x - this.widthAnchorPoint / 2, pointBottomRight.y - this.widthAnchorPoint / 2, null);
        canvas.drawBitmap(ico, pointBottomLeft.x - this.widthAnchorPoint / 2, pointBottomLeft.y - this.widthAnchorPoint / 2, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // A touch-down that misses every anchor leaves pointIndexToMove unchanged, which
                // is POINT_NULL after the previous up or cancel.
                checkPointCorner(event);
                break;

            case MotionEvent.ACTION_UP:
                pointIndexToMove = POINT_NULL;
                break;

            case MotionEvent.ACTION_MOVE:
                movePointCorner(pointIndexToMove, event);
                break;

            case MotionEvent.ACTION_CANCEL:
                pointIndexToMove = POINT_NULL;
                break;
        }

        // Returning true, including for ACTION_DOWN, keeps this view receiving the move and up
        // events of the gesture.
        return true;
    }

    /**
     * Copies the coordinates into the existing corner objects, so it must be called after the
     * first layout. No bounds or shape checks are applied here.
     */
    public void redrawGrid(Point tl, Point tr, Point br, Point bl)
    {
        pointTopLeft.x = tl.x;
        pointTopLeft.y = tl.y;

        pointTopRight.x = tr.x;
        pointTopRight.y = tr.y;

        pointBottomRight.x = br.x;
        pointBottomRight.y = br.y;

        pointBottomLeft.x = bl.x;
        pointBottomLeft.y = bl.y;

        invalidate();
    }

    private void checkPointCorner(MotionEvent e) {

        // Each hit square is widthAnchorPoint wide and centred on its corner: with width 60 and a
        // corner at (40,40), the square is Rect(10,10,70,70).
        Rect zoneAnchorPointTopLeft = new Rect(pointTopLeft.x - widthAnchorPoint / 2, pointTopLeft.y - widthAnchorPoint / 2, pointTopLeft.x + widthAnchorPoint / 2, pointTopLeft.y + widthAnchorPoint / 2);
        Rect zoneAnchorPointTopRight = new Rect(pointTopRight.x - widthAnchorPoint / 2, pointTopRight.y - widthAnchorPoint / 2, pointTopRight.x + widthAnchorPoint / 2, pointTopRight.y + widthAnchorPoint / 2);
        Rect zoneAnchorPointBottomRight = new Rect(pointBottomRight.x - widthAnchorPoint / 2, pointBottomRight.y - widthAnchorPoint / 2, pointBottomRight.x + widthAnchorPoint / 2, pointBottomRight.y + widthAnchorPoint / 2);
        Rect zoneAnchorPointBottomLeft = new Rect(pointBottomLeft.x - widthAnchorPoint / 2, pointBottomLeft.y - widthAnchorPoint / 2, pointBottomLeft.x + widthAnchorPoint / 2, pointBottomLeft.y + widthAnchorPoint / 2);

        // Corners are tested in the order TL, TR, BR, BL, so where squares overlap the earlier
        // corner wins.
        if (zoneAnchorPointTopLeft.contains((int)e.getX(), (int)e.getY())) {
            pointIndexToMove = POINT_TOP_LEFT;
            return;
        }
        if (zoneAnchorPointTopRight.contains((int)e.getX(), (int)e.getY())) {
            pointIndexToMove = POINT_TOP_RIGHT;
            return;
        }
        if (zoneAnchorPointBottomRight.contains((int)e.getX(), (int)e.getY())) {
            pointIndexToMove = POINT_BOTTOM_RIGHT;
            return;
        }
        if (zoneAnchorPointBottomLeft.contains((int)e.getX(), (int) e.getY())) {
            pointIndexToMove = POINT_BOTTOM_LEFT;
            return;
        }
    }

    private void movePointCorner(int pointIndexToMove, MotionEvent e) {
        // The parameter shadows the field of the same name.
        if (pointIndexToMove == POINT_NULL) {
            return;
        }

        // Called for every move while a corner is held, even when the move is then rejected.
        if(ubiqGridViewListener != null)
        {
            ubiqGridViewListener.onGridViewCornerMoved(pointIndexToMove);
        }

        if (pointIndexToMove == POINT_TOP_LEFT) {
            int x = (int)e.getX();
            int y = (int)e.getY();
            // Top-left must stay left of top-right, above bottom-left and at or beyond 0. A move
            // outside these limits is dropped rather than clamped: with top-right at x 1040, a
            // drag to x 1050 leaves the corner where it is.
            if (x < pointTopRight.x && x >= 0) {
                if (y < pointBottomLeft.y && y >= 0) {
                    pointTopLeft.x = x;
                    pointTopLeft.y = y;
                }
                else return;
            }
            else return;
            invalidate();
            return;
        }

        if (pointIndexToMove == POINT_TOP_RIGHT) {
            int x = (int)e.getX();
            int y = (int)e.getY();
            // Top-right must stay right of top-left, above bottom-right, and at most the view
            // width.
            if (x > pointTopLeft.x && x <= getWidth()) {
                if (y < pointBottomRight.y && y >= 0) {
                    pointTopRight.x = x;
                    pointTopRight.y = y;
                }
                else return;
            }
            else return;
            invalidate();
            return;
        }

        if (pointIndexToMove == POINT_BOTTOM_RIGHT) {
            int x = (int)e.getX();
            int y = (int)e.getY();
            // Bottom-right must stay right of bottom-left, below top-right, and at most the view
            // width and height.
            if (x > pointBottomLeft.x && x <= getWidth()) {
                if (y > pointTopRight.y && y <= getHeight()) {
                    pointBottomRight.x = x;
                    pointBottomRight.y = y;
                }
                else return;
            }
            else return;
            invalidate();
            return;
        }

        if (pointIndexToMove == POINT_BOTTOM_LEFT) {
            int x = (int)e.getX();
            int y = (int)e.getY();
            // Bottom-left must stay left of bottom-right, below top-left, and at or beyond 0 in x.
            if (x < pointBottomRight.x && x >= 0) {
                if (y > pointTopLeft.y && y <= getHeight()) {
                    pointBottomLeft.x = x;
                    pointBottomLeft.y = y;
                }
                else return;
            }
            else return;
            invalidate();
            return;
        }
    }
}
