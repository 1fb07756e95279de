package com.prirolin.android.eventbus;

/**
 * Event for locking the application
 */
public class SoftLogoutEvent {
}
