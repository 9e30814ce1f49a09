/*
 * Wraps the shared otto Bus: each instance takes the bus once when it is built, register and
 * unregister add and remove subscribers, and every post method builds one event object and posts
 * it, so it reaches the subscribers of that event's class.
 */
package com.dalvizo.copd.api;

import com.dalvizo.copd.ble.BleDeviceStatus;
import com.dalvizo.copd.data.AutoSyncDevice;
import com.dalvizo.copd.helper.NavigatorHolder;
import com.squareup.otto.Bus;

import java.util.List;

/**
 * Posts the app's events on the one otto bus that NavigatorHolder holds, so what is posted here reaches
 * subscribers registered there, and back.
 */
public class EventPoster {
    /**
     * Read when the poster is built, so every poster uses the bus that NavigatorHolder returns at
     * that moment.
     */
    private final Bus bus = NavigatorHolder.getBus();

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        // Must pair with an earlier register; otto rejects unregistering an object it does not
        // hold.
        bus.unregister(subscriber);
    }

    /**
     * For events with no helper below; the object's class decides which subscribers hear it.
     */
    public void postEvent(Object event) {
        bus.post(event);
    }

    public void postConfig(int controlType, int deviceType, boolean autoSync) {
        // The three values travel together in one immutable ConfigEvent, so a subscriber always
        // sees them as a set.
        bus.post(new ConfigEvent(controlType, deviceType, autoSync));
    }

    public void postDeviceList(List<AutoSyncDevice> devices) {
        // The list is passed on without a copy.
        bus.post(new DeviceListEvent(devices));
    }

    public void postDeviceSync(BleDeviceStatus.SyncState state, int count, int deviceType) {
        bus.post(new DeviceSyncEvent(state, count, deviceType));
    }

    public void postBleData(BleDeviceStatus.ConnectionState state, int deviceType) {
        bus.post(new BleDataEvent(state, deviceType));
    }

    /** After a successful sync: true reloads the records (IdEvent 1). */
    public void postReloadRecords(boolean reload) {
        // false posts IdEvent 0.
        bus.post(new IdEvent(reload ? 1 : 0));
    }

    public void postDeviceBound(String mac, int enterType, int deviceType) {
        bus.post(new PlayEvent());
    }

    public void postDeviceUnbound(boolean unbound, int enterType, int deviceType) {
        bus.post(new RecordEvent());
    }

    public void postAlarmTime(int hour, int minute, int alarmType) {
        // The slot moves to the front because MeasureEvent takes alarm type, hour and minute in
        // that order: e.g. postAlarmTime(8, 30, 100) posts MeasureEvent(100, 8, 30).
        bus.post(new MeasureEvent(alarmType, hour, minute));
    }

    /** The alarm guide's confirm: the BLE service sets the device's alarms (HcdAlarmEvent). */
    public void setAlarmTimes(int amHour, int amMinute, int amOn, int pmHour, int pmMinute, int pmOn) {
        bus.post(new HcdAlarmEvent(amHour, amMinute, amOn, pmHour, pmMinute, pmOn));
    }

    /** The reminder mode chosen in the balance guide (1 on, 0 off): the BLE service sets it (ModeEvent). */
    public void postMode(int mode) {
        bus.post(new ModeEvent(mode));
    }

    public void postAccount(String postId, String replyCount) {
        bus.post(new AccountEvent(postId, replyCount));
    }

    public void postVideoUploaded() {
        bus.post(new ConnectEvent());
    }

    public void postLessonLiked() {
        bus.post(new ResetEvent());
    }

    public void postShareStarted() {
        bus.post(new SyncStopEvent());
    }

    public void postStatus(int status) {
        bus.post(new StatusEvent());
    }

    /** The new-reply list was cleared (ScanEvent). */
    public void postNewRepliesCleared() {
        bus.post(new ScanEvent());
    }

    /** A thank payment went through (RefreshEvent). */
    public void postStop() {
        bus.post(new RefreshEvent());
    }

    /** A device order was paid; nothing in the app subscribes to it. */
    public void postText(String orderId, int status) {
        bus.post(String.valueOf(orderId));
    }
}
