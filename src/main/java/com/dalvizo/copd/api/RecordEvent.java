package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postDeviceUnbound when a device was unbound.
 */
public class RecordEvent {
}
