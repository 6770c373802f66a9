/*
 * Turns accelerometer readings into screen orientation changes for one activity. The inner
 * listener converts each reading into an angle from 0 to 359, or -1 when the device lies too flat,
 * and posts it as a message. The handler maps the angle to one of four bands and requests a new
 * orientation only when the portrait flag shows a change. The constructor registers the listener
 * at once; start binds the activity and registers again, and stop unregisters.
 */
package com.dalvevel.tony.smarthouse.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * There is one shared instance for the whole process, so the activity given to start and the
 * portrait flag are shared by every caller.
 */
public class SwitchScreenUtils {
    private static SwitchScreenUtils mInstance;
    private static Object lock = new Object();
    /**
     * Held weakly so that a finished activity can be collected even while the sensor listener
     * stays registered.
     */
    private WeakReference<Activity> mActivity;
    private static final int ORIENTATION_SUCCESS = 1;
    /**
     * Starts as true and flips only when an orientation is requested; this stops the same
     * orientation from being requested on every reading.
     */
    private boolean isPortrait = true;
    /**
     * Created with no looper, so it runs on the thread that constructs the instance, which is
     * where setRequestedOrientation is called.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ORIENTATION_SUCCESS:
                    // the listener is registered before start() and the activity may already be gone
                    if (mActivity == null || mActivity.get() == null) {
                        break;
                    }
                    // A value of -1 from the listener, or one exactly on 0, 45, 135, 225 or 315,
                    // matches no band and leaves the orientation unchanged.
                    int orientation = msg.arg1;
                    //检测屏幕的角度：90度
                    if ((orientation > 45) && (orientation < 135)) {
                        if (isPortrait) {
                            mActivity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            isPortrait = false;
                        }
                    }
                    //检测屏幕的角度：180度
                    else if ((orientation > 135) && (orientation < 225)) {
                        // Tilting upside down returns control to the sensor instead of forcing a
                        // fixed portrait orientation.
                        if (!isPortrait) {
                            mActivity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            isPortrait = true;
                        }
                    }
                    //检测屏幕的角度：270度
                    else if ((orientation > 225) && (orientation < 315)) {
                        if (isPortrait) {
                            mActivity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            isPortrait = false;
                        }

                    }
                    //检测屏幕的角度：0度
                    else if (((orientation > 315) && (orientation < 360)) || ((orientation > 0) && (orientation < 45))) {
                        if (!isPortrait) {
                            mActivity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            isPortrait = true;
                        }
                    }
                    break;
            }
        }
    };
    private SensorManager sm;
    private Sensor sensor; //加速度传感器
    private OrientationSensorListener listener;

    /**
     * Double-checked locking on lock; the context passed to the first call is the one used for the
     * sensor service.
     */
    public static SwitchScreenUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new SwitchScreenUtils(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The listener is registered here, so readings arrive even before start is called.
     */
    public SwitchScreenUtils(Context context) {
        sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(handler);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    /**
     * Registering the same listener again while it is already registered is allowed by
     * SensorManager; start is what enables rotation, since the handler ignores messages until an
     * activity is set.
     */
    public void start(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Unregisters from every sensor but keeps the activity reference; a later start registers
     * again.
     */
    public void stop() {
        sm.unregisterListener(listener);
    }


    public class OrientationSensorListener implements SensorEventListener {
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        public static final int ORIENTATION_UNKNOWN = -1;

        private Handler rotateHandler;

        /**
         * The handler receives every reading, including unknown ones sent as -1.
         */
        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // All three axes are negated so that the atan2 step below works on the direction of
            // gravity instead of the raw acceleration.
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            // magnitude is the squared tilt in the screen plane; the test requires it to be at
            // least a quarter of the squared z value, so a phone lying flat reports -1.
            float magnitude = X * X + Y * Y;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= Z * Z) {
                // Degrees per radian, used to turn the atan2 result into degrees.
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;

                // Example: held upright, values[1] is near 9.8, so Y is -9.8 and X is 0; atan2
                // gives 90 and the orientation is 0. Turned on its side with values[0] near 9.8,
                // atan2 gives 180, so 90 minus 180 is -90, which the loop below raises to 270.
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if (rotateHandler != null) {
                // The angle travels in arg1 of the message, which the handler reads back as the
                // orientation.
                rotateHandler.obtainMessage(ORIENTATION_SUCCESS, orientation, 0).sendToTarget();
            }
        }
    }
}
