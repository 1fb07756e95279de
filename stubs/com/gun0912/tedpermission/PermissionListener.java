/*
 * Stand-in for TedPermission's listener (the library is not served): told whether every asked
 * permission is held.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
