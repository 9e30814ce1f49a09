package com.dalvizo.copd.api;

/**
 * Posted when the doctor binding changed (applied or unbound): the consult room reloads.
 */
public class CancelEvent {
}
