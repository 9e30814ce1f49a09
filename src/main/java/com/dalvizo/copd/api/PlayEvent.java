package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postPlay when a device was bound.
 */
public class PlayEvent {
}
