package com.dalvizo.copd.api;

/**
 * Closes the assessment screens that subscribe to it.
 */
public class StartEvent {
}
