// Stand-in for the Talratia TAZ SDK's sensor constants: the sampling delay and the attribute name of each sensor type.
package com.talratia.taz.scanners;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public final class SensorAttributes {

    /** The sampling delay the sensor scanners register with. */
    public static final int SAMPLING_DELAY = SensorManager.SENSOR_DELAY_GAME;

    private SensorAttributes() {
    }

    /** The attribute name of a sensor type, e.g. "GRAVITY". */
    public static String nameOf(int sensorType) {
        switch (sensorType) {
            case Sensor.TYPE_GRAVITY:
                return "GRAVITY";
            case Sensor.TYPE_LINEAR_ACCELERATION:
                return "LINEAR_ACCELERATION";
            case Sensor.TYPE_ACCELEROMETER:
                return "ACCELEROMETER";
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
                return "GAME_ROTATION_VECTOR";
            case Sensor.TYPE_MAGNETIC_FIELD:
                return "MAGNETIC_FIELD";
            case Sensor.TYPE_STEP_COUNTER:
                return "STEP_COUNTER";
            case Sensor.TYPE_LIGHT:
                return "LIGHT";
            default:
                return "SENSOR_" + sensorType;
        }
    }
}
