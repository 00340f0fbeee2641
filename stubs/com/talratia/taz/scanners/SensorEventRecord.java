// Stand-in for the Talratia TAZ SDK's sensor sample: a sensor event's values with its relative timestamp.
package com.talratia.taz.scanners;

import android.hardware.SensorEvent;

import java.util.ArrayList;
import java.util.List;

public final class SensorEventRecord extends TimedEvent {

    private final int sensorType;
    private final float[] values;

    public SensorEventRecord(SensorEvent event, long timestamp) {
        super(timestamp);
        this.sensorType = event.sensor.getType();
        this.values = event.values == null ? new float[0] : event.values.clone();
    }

    public int getSensorType() {
        return sensorType;
    }

    /** The sensor values followed by the timestamp. */
    public List<Number> getValues() {
        List<Number> list = new ArrayList<>(values.length + 1);
        for (float v : values) {
            list.add(v);
        }
        list.add(timestamp);
        return list;
    }
}
