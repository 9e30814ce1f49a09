package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postNewRepliesCleared when the new-reply list was cleared: the consult room drops its new-reply count.
 */
public class ScanEvent {
}
