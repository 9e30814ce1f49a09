package com.dalvizo.copd.api;

/**
 * Posted by EventPoster.postStop when a thank payment went through: the open post reloads.
 */
public class RefreshEvent {
}
