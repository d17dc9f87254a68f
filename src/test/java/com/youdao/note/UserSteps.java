/*
 * Test helpers that run the Robolectric main looper in real time, grant whatever permissions an
 * activity last asked for, and search a view tree for the first view of a given class.
 */
package com.youdao.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Small steps shared by the audio and camera tests. */
public final class UserSteps {
    private UserSteps() {
    }

    /** Runs the main looper for about millis while other threads work. */
    public static void run(long millis) {
        // Each pass advances the main looper's clock by 50 ms and then sleeps 50 ms of wall time
        // so background threads make progress. The loop can overrun millis by up to one pass and
        // returns at once when millis is 0 or less.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The user allows what the activity asks for. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With no recorded request nothing happens. Otherwise every requested permission is
        // granted on the application, and the activity's callback gets PERMISSION_GRANTED for each
        // one, as if the user accepted.
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /** The first view of the type in the tree. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        // The search is pre-order: a view is tested before its children, so a matching group wins
        // over matching descendants, and siblings are tried in child order. It returns null when
        // nothing in the tree matches.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
