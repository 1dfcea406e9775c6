/*
 * Receives the outcome of an XXPermissions request, split into granted and refused lists.
 */
package com.common.library.util.permissions;

import java.util.List;

/**
 * onDenied has an empty default body, so callers may implement onGranted alone.
 */
public interface OnPermissionCallback {
    /** Some or all requested permissions are granted; all tells which. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were refused; never: the system will not ask again (this version always reports false). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
