package com.pelnenix.bearing.client.eventguide.detail;

/**
 * Actions that need a signed-in user.
 */
public enum SyncableAction {
    LIKE, FLAG
}
