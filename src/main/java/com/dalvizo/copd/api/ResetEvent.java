package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postReset when a video lesson was liked.
 */
public class ResetEvent {
}
