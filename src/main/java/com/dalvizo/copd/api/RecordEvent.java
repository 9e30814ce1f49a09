package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postRecord when a device was unbound.
 */
public class RecordEvent {
}
