package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postMeasure when an alarm time was picked: pulse is the alarm slot (100 morning,
 * 101 evening), systolic the hour, diastolic the minute.
 */
public class MeasureEvent {
    private int pulse;
    private int systolic;
    private int diastolic;

    public MeasureEvent(int pulse, int systolic, int diastolic) {
        this.pulse = pulse;
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }
}
