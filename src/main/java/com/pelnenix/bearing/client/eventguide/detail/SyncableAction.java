package com.pelnenix.bearing.client.eventguide.detail;

public enum SyncableAction {
    LIKE, FLAG
}
