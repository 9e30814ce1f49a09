package com.dalvizo.copd.api;

/**
 * Posted on logout: screens showing the user go to their logged-out state.
 */
public class LogoutEvent {
}
