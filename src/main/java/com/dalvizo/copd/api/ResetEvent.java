package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postLessonLiked when a video lesson was liked.
 */
public class ResetEvent {
}
