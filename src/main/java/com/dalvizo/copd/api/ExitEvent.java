package com.dalvizo.copd.api;

/**
 * Posted when the profile was saved: every screen showing the user re-reads the stored row.
 */
public class ExitEvent {
}
