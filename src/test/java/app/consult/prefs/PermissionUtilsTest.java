/*
 * Permissions are set through Robolectric's shadow of the application, so needsRequest reads the
 * state the test sets up.
 */
package app.consult.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A permission needs requesting until it is granted; one missing permission of several is enough. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    @Test
    public void grantedAndDenied() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions start out denied.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtils.needsRequest(app, Manifest.permission.CAMERA));

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(PermissionUtils.needsRequest(app, Manifest.permission.CAMERA));
        // CAMERA is now granted but RECORD_AUDIO is not, so the array form still needs a request.
        assertTrue(PermissionUtils.needsRequest(app, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Only once both are granted does the array form stop needing a request.
        assertFalse(PermissionUtils.needsRequest(app, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}));
    }
}
