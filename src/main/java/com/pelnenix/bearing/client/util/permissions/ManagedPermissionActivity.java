package com.pelnenix.bearing.client.util.permissions;

/**
 * An activity whose runtime permissions go through one PermissionManager.
 */
public interface ManagedPermissionActivity {
    PermissionManager getPermissionManager();
}
