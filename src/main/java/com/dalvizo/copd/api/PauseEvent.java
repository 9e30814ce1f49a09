package com.dalvizo.copd.api;

/**
 * Posted when a doctor bind was applied for: the bind pages close.
 */
public class PauseEvent {
}
