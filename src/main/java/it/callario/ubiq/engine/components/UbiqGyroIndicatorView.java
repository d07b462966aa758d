/*
 * Draws a level indicator: a dot inside a scope bitmap, moved by the accelerometer's X and Y
 * readings. The view starts listening in its constructor and hides itself when there is no
 * accelerometer; startAccelerometer and stopAccelerometer register and unregister the listener.
 * Layout centres the scope and the dot. Each sensor event moves the dot, clamps it inside the
 * scope and sets isPositionGood when both tilt components are under their thresholds. The draw
 * then uses the green or the error bitmaps based on that flag.
 */
package it.callario.ubiq.engine.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import it.norlarel.sdk.R;

public class UbiqGyroIndicatorView extends View implements SensorEventListener {

    /**
     * Compared with the readings divided by 10: X must be under 1.4 m/s² and Y under 5.2 m/s² in
     * absolute value.
     */
    private static final float THRESHOLD_X = 0.14f;
    private static final float THRESHOLD_Y = 0.52f;

    private float accelerationX;
    private float accelerationY;
    private float accelerationZ;

    /**
     * Chooses both the dot and the scope bitmap in layout, draw and position calculation.
     */
    private boolean isPositionGood;

    private SensorManager senSensorManager;
    private Sensor senAccelerometer;

    private Bitmap icoDotAccelerometerRed;
    private Bitmap icoDotAccelerometerNormal;

    private Bitmap bgAccelerometerIndicatorNormal;
    private Bitmap bgAccelerometerIndicatorGreen;

    /**
     * initialPosition is the dot's top-left when centred, positionIndicator is the scope's
     * top-left, and positionDotAccelerometer is the dot's current top-left.
     */
    private Point initialPosition;
    private Point positionDotAccelerometer;
    private Point positionIndicator;

    public UbiqGyroIndicatorView(Context context) {
        super(context);

        bgAccelerometerIndicatorNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.ubiq_sdkp_capture_scope_error);
        icoDotAccelerometerNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.ubiq_sdkp_capture_accelerometer_ok);
        bgAccelerometerIndicatorGreen = BitmapFactory.decodeResource(context.getResources(), R.drawable.ubiq_sdkp_capture_scope_ok);
        icoDotAccelerometerRed = BitmapFactory.decodeResource(context.getResources(), R.drawable.ubiq_sdkp_capture_accelerometer_error);

        senSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (senAccelerometer != null) {
            senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            // Without an accelerometer the indicator is removed from layout entirely.
            this.setVisibility(View.GONE);
        }

        initialPosition = new Point();
        positionIndicator = new Point();
        positionDotAccelerometer = new Point();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Centring uses the sizes of the bitmaps for the current state.
        Bitmap icoDotAccelerometer = isPositionGood ? icoDotAccelerometerNormal : icoDotAccelerometerRed;
        Bitmap bgAccelerometerIndicator = isPositionGood ? bgAccelerometerIndicatorGreen : bgAccelerometerIndicatorNormal;

        // With a width of 400 and a 200-px scope, the scope's left edge is at 100.
        positionIndicator.set((getWidth() / 2) - bgAccelerometerIndicator.getWidth() / 2, (getHeight() / 2) - bgAccelerometerIndicator.getHeight() / 2);
        initialPosition.set((getWidth() / 2) - icoDotAccelerometer.getWidth() / 2, (getHeight() / 2) - icoDotAccelerometer.getHeight() / 2);
        // Every layout puts the dot back at the centre.
        positionDotAccelerometer.set(initialPosition.x, initialPosition.y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap icoDotAccelerometer = isPositionGood ? icoDotAccelerometerNormal : icoDotAccelerometerRed;
        Bitmap bgAccelerometerIndicator = isPositionGood ? bgAccelerometerIndicatorGreen : bgAccelerometerIndicatorNormal;

        canvas.drawBitmap(bgAccelerometerIndicator, positionIndicator.x, positionIndicator.y, null);
        canvas.drawBitmap(icoDotAccelerometer, positionDotAccelerometer.x, positionDotAccelerometer.y, null);
    }

    public void startAccelerometer() {
        if (senAccelerometer != null) {
            senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stopAccelerometer() {
        if (senAccelerometer != null) {
            // Unregisters this listener from every sensor it was registered for.
            senSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerationX = sensorEvent.values[0];
            accelerationY = sensorEvent.values[1];
            accelerationZ = sensorEvent.values[2];
            calcPositionDotAccelerometer(accelerationX, accelerationY);
        }
    }

    public float retriveAccelerometerValueX() {
        return accelerationX;
    }

    public float retriveAccelerometerValueY() {
        return accelerationY;
    }

    public float retriveAccelerometerValueZ() {
        return accelerationZ;
    }

    // Moves the dot inside the indicator according to the tilt, clamped to the indicator bounds.
    private void calcPositionDotAccelerometer(float xA, float yA) {
        // Dividing by 10 turns m/s² readings into roughly fractions of gravity.
        xA /= 10f;
        yA /= 10f;

        Bitmap icoDotAccelerometer = isPositionGood ? icoDotAccelerometerNormal : icoDotAccelerometerRed;
        Bitmap bgAccelerometerIndicator = isPositionGood ? bgAccelerometerIndicatorGreen : bgAccelerometerIndicatorNormal;

        // X moves opposite to the reading's sign: with initialPosition.x 180 and xA 0.5, newx is
        // 90. The Y offset is further divided by the whole-number ratio of view height to scope
        // height: height 800, scope 200, initial y 380 and yA 0.4 give 380 + 380*0.4/4 = 418.
        float newx = 0f + initialPosition.x - (((float) initialPosition.x) * xA);
        float newy = 0f + initialPosition.y + (((float) initialPosition.y) * yA / (getHeight() / bgAccelerometerIndicator.getHeight()));

        // The four clamps keep the dot entirely inside the scope, between its top-left and its far
        // edge minus the dot's size.
        if (newy < positionIndicator.y) {
            newy = positionIndicator.y;
        }

        if (newy > positionIndicator.y + bgAccelerometerIndicator.getHeight() - icoDotAccelerometer.getHeight()) {
            newy = positionIndicator.y + bgAccelerometerIndicator.getHeight() - icoDotAccelerometer.getHeight();
        }

        if (newx < positionIndicator.x) {
            newx = positionIndicator.x;
        }

        if (newx > positionIndicator.x + bgAccelerometerIndicator.getWidth() - icoDotAccelerometer.getWidth()) {
            newx = positionIndicator.x + bgAccelerometerIndicator.getWidth() - icoDotAccelerometer.getWidth();
        }

        positionDotAccelerometer.y = (int) newy;
        positionDotAccelerometer.x = (int) newx;

        // The flag is updated after the position, so the clamping above used the bitmap sizes of
        // the previous state.
        isPositionGood = Math.abs(xA) < THRESHOLD_X && Math.abs(yA) < THRESHOLD_Y;
        invalidate();
    }
}
