package com.prirolin.android.utils;

import android.Manifest;

import com.gun0912.tedpermission.PermissionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.prirolin.android.Harness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionAndStorageTest {

    @Test
    public void checksAndAsksFollowGrantedPermissions() {
        final List<String> answers = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                answers.add("granted");
            }

            @Override
            public void onPermissionDenied(ArrayList<String> denied) {
                answers.add("denied " + denied);
            }
        };
        assertTrue(CompatibilityUtil.hasMarshmallowApi());
        assertFalse(PermissionUtil.hasCameraPermissions(app()));

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionUtil.hasWriteExternalStoragePermission(app()));
        assertFalse(PermissionUtil.hasCameraPermissions(app()));
        PermissionUtil.askWriteExternalStoragePermission(app(), listener);
        PermissionUtil.askCameraPermissions(app(), listener);
        assertEquals(java.util.Arrays.asList("granted", "denied " + Collections.singletonList(Manifest.permission.CAMERA)), answers);
    }

    @Test
    public void pathsLieInTheAppsExternalFilesDir() {
        String dir = app().getExternalFilesDir(null).getAbsolutePath();
        assertEquals(dir, ExternalMemoryUtil.getDirectoryPath(app(), null));
        assertEquals(dir + "/receipt.html", ExternalMemoryUtil.getFilePath(app(), null, "receipt.html"));
        assertFalse(ExternalMemoryUtil.existFile(app(), null, "receipt.html"));
        assertFalse(ExternalMemoryUtil.deleteFile(app(), null, "receipt.html"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(ExternalMemoryUtil.isExternalStorageWritable());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        assertTrue(ExternalMemoryUtil.isExternalStorageWritable());
    }
}
