package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postStatus: the main screen reloads its unread badge.
 */
public class StatusEvent {
}
