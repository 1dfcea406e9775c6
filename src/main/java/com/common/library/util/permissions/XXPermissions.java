/*
 * Collects permission names through a fluent builder, then request checks them against the system.
 * When all are granted, onGranted fires at once; otherwise a RequestFragment is added to the
 * nearest fragment manager. That fragment opens the all-files settings page first if needed, then
 * the runtime dialog, and finally calls report, which checks every permission again instead of
 * reading the dialog results. The builder's list is handed to the fragment, not copied, so it
 * should not change after request.
 */
package com.common.library.util.permissions;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: already granted ones are reported at once, the rest are asked for through
 * a fragment without a view. MANAGE_EXTERNAL_STORAGE means the all-files settings page on API 30+
 * and the two legacy storage permissions below that.
 */
public class XXPermissions {
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    /**
     * Used for permission checks and, when fragment is null, for finding a FragmentActivity to
     * host the request.
     */
    private final Context context;
    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context, null);
    }

    public static XXPermissions with(Fragment fragment) {
        // requireContext throws when the fragment is not attached.
        return new XXPermissions(fragment.requireContext(), fragment);
    }

    public XXPermissions permission(String permission) {
        // Below API 30 the all-files permission does not exist, so it is swapped for the two
        // legacy storage permissions. From API 30 on it is kept and handled through the settings
        // page.
        if (MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            permissions.add(permission);
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = denied(context, permissions);
        if (denied.isEmpty()) {
            // A copy, so the callback cannot alter the builder's list.
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        // A fragment caller hosts the request in its child manager, so the request goes away with
        // that fragment.
        FragmentManager manager = fragment != null ? fragment.getChildFragmentManager() : managerOf(context);
        // A transaction made after onSaveInstanceState could be lost, so instead of asking, the
        // current state is reported with never set to false.
        if (manager == null || manager.isStateSaved()) {
            report(context, permissions, callback, false);
            return;
        }
        RequestFragment request = new RequestFragment();
        request.permissions = permissions;
        request.callback = callback;
        // The request fragment has no view and is found only by its tag, the class name.
        manager.beginTransaction().add(request, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    private static FragmentManager managerOf(Context context) {
        // Unwraps ContextWrapper layers, such as a ContextThemeWrapper around an activity, until a
        // FragmentActivity appears. An application context runs out of wrappers and ends with
        // null.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) return ((FragmentActivity) context).getSupportFragmentManager();
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    static boolean granted(Context context, String permission) {
        if (MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            // Below API 30 this is always false, though permission never adds this name there.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!granted(context, permission)) denied.add(permission);
        }
        return denied;
    }

    /** Reports the current state: onGranted for any granted, onDenied for any refused. */
    static void report(Context context, List<String> permissions, OnPermissionCallback callback, boolean never) {
        // Example: asked for CAMERA and RECORD_AUDIO with only CAMERA granted, this calls
        // onGranted([CAMERA], false) and then onDenied([RECORD_AUDIO], never).
        List<String> denied = denied(context, permissions);
        List<String> granted = new ArrayList<>(permissions);
        // removeAll drops every copy of a denied name, so duplicates of it never reach onGranted.
        granted.removeAll(denied);
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.onDenied(denied, never);
    }

    /** Asks for the permissions once, reports the outcome and removes itself. */
    public static class RequestFragment extends Fragment {
        private static final int CODE_RUNTIME = 1024;
        private static final int CODE_SETTINGS = 1025;
        /**
         * Set by request before the fragment is added and not saved with state, so a fragment the
         * system recreates has a null callback.
         */
        List<String> permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment has nothing to report to, so it removes itself.
            if (callback == null) {
                finish();
                return;
            }
            // The settings page comes first because this permission cannot go through the runtime
            // dialog.
            if (permissions.contains(MANAGE_EXTERNAL_STORAGE) && !granted(requireContext(), MANAGE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName()));
                try {
                    // Returning here leaves the runtime request to onActivityResult.
                    startActivityForResult(intent, CODE_SETTINGS);
                    return;
                } catch (Exception e) {
                    // no settings page: fall through to the runtime request
                }
            }
            requestRuntime();
        }

        private void requestRuntime() {
            List<String> runtime = denied(requireContext(), permissions);
            // The runtime dialog never grants the all-files permission, so it is left out here;
            // its state still shows in report.
            runtime.remove(MANAGE_EXTERNAL_STORAGE);
            if (runtime.isEmpty()) {
                // With nothing left to ask for, the outcome is reported straight away.
                done();
            } else {
                requestPermissions(runtime.toArray(new String[0]), CODE_RUNTIME);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // resultCode is ignored, since report checks the real state again after the settings
            // page closes.
            if (requestCode == CODE_SETTINGS) requestRuntime();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            // names and results are ignored for the same reason: report asks the system again.
            if (requestCode == CODE_RUNTIME) done();
        }

        private void done() {
            report(requireContext(), permissions, callback, false);
            finish();
        }

        private void finish() {
            // Removed through the manager it was added to. Allowing state loss lets the removal
            // run even after state is saved.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
