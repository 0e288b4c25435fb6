/*
 * Checks the two storage permission gates in front of the main screen. When permission is already
 * granted, the package's launch intent targets PermissionReadActivity and each gate forwards
 * straight to PhotoFrameActivity. When it is not granted, each gate requests write storage and
 * opens the main screen only on a granted result for its own request code; denied, empty and
 * mismatched results start nothing.
 */
package com.utilities.mortgagecalculator;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.utilities.mortgagecalculator.activities.PermissionActivity;
import com.utilities.mortgagecalculator.activities.PermissionReadActivity;
import com.utilities.mortgagecalculator.activities.PhotoFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The storage permission gates in front of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Each test runs the same checks on both gates, in this order.
     */
    private static final List<Class<? extends Activity>> GATES = Arrays.asList(PermissionReadActivity.class,
            PermissionActivity.class);

    @Test
    public void launcherWithPermissionHeldOpensMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must be the read gate.
        assertEquals(PermissionReadActivity.class.getName(), launch.getComponent().getClassName());
        for (Class<? extends Activity> gate : GATES) {
            Activity activity = Robolectric.buildActivity(gate, launch).setup().get();
            assertOpened(PhotoFrameActivity.class, activity);
        }
    }

    @Test
    public void gateAsksAndOpensMainScreenOnlyWhenGranted() {
        for (Class<? extends Activity> gate : GATES) {
            Activity activity = Robolectric.buildActivity(gate).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            // Drops the intent the permission dialog started, so the later asserts only see what
            // the gate itself starts.
            shadowOf(activity).getNextStartedActivity(); // the platform's permission dialog

            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            // An empty results array, as when the request is cancelled.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
            // Granted, but under a different request code.
            activity.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertNull(shadowOf(activity).getNextStartedActivity());

            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertOpened(PhotoFrameActivity.class, activity);
        }
    }

    private static void assertOpened(Class<?> expected, Activity from) {
        // If nothing was started, the null intent throws and the test fails as well.
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
