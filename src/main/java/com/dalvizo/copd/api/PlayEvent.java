package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postDeviceBound when a device was bound.
 */
public class PlayEvent {
}
