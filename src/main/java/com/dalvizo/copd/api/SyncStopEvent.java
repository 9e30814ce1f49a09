package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postShareStarted when a share was started: the shared page counts it.
 */
public class SyncStopEvent {
}
