/*
 * Pairs a check with a request for each feature that needs runtime permissions: storage writing,
 * video and audio recording, gallery picking, location, maps and camera. Each has-method returns
 * true below Marshmallow, where Android grants permissions at install time; from API 23 it
 * requires every listed permission to be granted. Each ask-method builds a TedPermission request
 * for the same permission set as its check. It attaches denied and rationale strings from
 * resources and hands the outcome to the caller's PermissionListener.
 */
package com.prirolin.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.prirolin.android.R;

/**
 * Holds no state; every method works on the Context passed in, which is used both for the grant
 * check and for showing the request.
 */
public class PermissionUtil {



    /*****************************************************************************************
     ******************************* WRITE EXTERNAL STORAGE AREA *****************************
     *****************************************************************************************/
    public static boolean hasWriteExternalStoragePermission(Context context) {
        // Below API 23 the short-circuit returns true without calling ContextCompat; from API 23
        // the result is just the WRITE_EXTERNAL_STORAGE grant state.
        return !CompatibilityUtil.hasMarshmallowApi() ||
                ContextCompat.checkSelfPermission(
                        context,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests only WRITE_EXTERNAL_STORAGE; whether it was granted or denied is delivered to
     * permissionListener rather than returned.
     */
    public static void askWriteExternalStoragePermission(Context context, PermissionListener permissionListener) {
        // A new TedPermission is built for each request from the given context, which also
        // resolves the message strings.
        TedPermission permission = new TedPermission(context);

        // check() is called last, after the permissions, messages and listener are set, so the
        // request runs with all of them.
        permission.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setDeniedMessage(context.getString(R.string.permissions_write_external_storage_denied))
                .setRationaleMessage(context.getString(R.string.permissions_write_external_storage_rationale))
                .setPermissionListener(permissionListener)
                .check();
    }

    /*****************************************************************************************
     ********************************** RECORD VIDEO AREA ************************************
     *****************************************************************************************/

    public static boolean hasRecordVideoPermissions(Context context) {
        // From API 23, CAMERA, RECORD_AUDIO and WRITE_EXTERNAL_STORAGE must all be granted. For
        // example, with camera and audio granted but storage denied, the && chain gives false.
        return !CompatibilityUtil.hasMarshmallowApi() ||
                (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Asks for the same three permissions that hasRecordVideoPermissions checks, so that check
     * passes only once the user has granted all three.
     */
    public static void askRecordVideoPermissions(Context context, PermissionListener permissionListener) {
        TedPermission permission = new TedPermission(context);

        permission.setPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setDeniedMessage(context.getString(R.string.permissions_record_video_denied))
                .setRationaleMessage(context.getString(R.string.permissions_record_video_rationale))
                .setPermissionListener(permissionListener)
                .check();
    }


    /*****************************************************************************************
     *********************************** RECORD AUDIO AREA ***********************************
     *****************************************************************************************/
    public static boolean hasRecordAudioPermissions(Context context) {
        // Audio recording here also needs storage: from API 23 both RECORD_AUDIO and
        // WRITE_EXTERNAL_STORAGE must be granted, so audio alone gives false.
        return !CompatibilityUtil.hasMarshmallowApi() ||
                (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Requests the same pair that hasRecordAudioPermissions checks, with its own record-audio
     * denied and rationale strings.
     */
    public static void askRecordAudioPermissions(Context context, PermissionListener permissionListener) {
        TedPermission permission = new TedPermission(context);

        permission.setPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setDeniedMessage(context.getString(R.string.permissions_record_audio_denied))
                .setRationaleMessage(context.getString(R.string.permissions_record_audio_rationale))
                .setPermissionListener(permissionListener)
                .check();
    }


    /*****************************************************************************************
     ********************************* PICK FROM GALLERY AREA ********************************
     *****************************************************************************************/

    public static boolean hasPickFromGalleryPermissions(Context context) {
        // Gallery picking checks only READ_EXTERNAL_STORAGE, unlike the other storage checks in
        // this class, which use the write permission.
        return !CompatibilityUtil.hasMarshmallowApi() ||
                ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests only READ_EXTERNAL_STORAGE, matching hasPickFromGalleryPermissions, with the
     * gallery-photo strings.
     */
    public static void askPickFromGalleryPermissions(Context context, PermissionListener permissionListener) {
        TedPermission permission = new TedPermission(context);

        permission.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .setDeniedMessage(context.getString(R.string.permissions_pick_gallery_photo_denied))
                .setRationaleMessage(context.getString(R.string.permissions_pick_gallery_photo_rationale))
                .setPermissionListener(permissionListener)
                .check();
    }

    /*****************************************************************************************
     ************************************* LOCATION AREA ***********************************
     *****************************************************************************************/

    public static boolean hasLocationPermissions(Context context) {
        // From API 23 both fine and coarse location must be granted; either one alone gives false.
        return !CompatibilityUtil.hasMarshmallowApi() ||
                (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Both location permissions are requested together, so a single dialog flow covers the pair
     * that hasLocationPermissions checks.
     */
    public static void askLocationPermissions(Context context, PermissionListener permissionListener) {
        TedPermission permission = new TedPermission(context);

        permission.setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .setDeniedMessage(context.getString(R.string.permissions_location_denied))
                .setRationaleMessage(context.getString(R.string.permissions_location_rationale))
                .setPermissionListener(permissionListener)
                .check();
    }

    /*****************************************************************************************
     ********************************** GOOGLE MAPS AREA ************************************
     *****************************************************************************************/

    public static boolean hasGoogleMapsPermissions(Context context) {
        // Same as hasLocationPermissions plus WRITE_EXTERNAL_STORAGE. So with location granted and
        // storage denied, this returns false while hasLocationPermissions returns true.
        return !CompatibilityUtil.hasMarshmallowApi() ||
                (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests the three permissions that hasGoogleMapsPermissions checks, using the google-maps
     * denied and rationale strings.
     */
    public static void askGoogleMapsPermissions(Context context, PermissionListener permissionListener) {
        TedPermission permission = new TedPermission(context);

        permission.setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setDeniedMessage(context.getString(R.string.permissions_google_maps_denied))
                .setRationaleMessage(context.getString(R.string.permissions_google_maps_rationale))
                .setPermissionListener(permissionListener)
                .check();
    }

    /*****************************************************************************************
     ************************************* TAKE PHOTO AREA ***********************************
     *****************************************************************************************/

    public static boolean hasCameraPermissions(Context context) {
        // There are no parentheses around the two checks, but && binds tighter than ||. The result
        // is true below API 23; otherwise CAMERA and WRITE_EXTERNAL_STORAGE must both be granted,
        // the same shape as the other has-methods.
        return !CompatibilityUtil.hasMarshmallowApi() ||
                ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests camera and storage together, matching hasCameraPermissions, with the take-photo
     * denied and rationale strings.
     */
    public static void askCameraPermissions(Context context, PermissionListener permissionListener) {
        TedPermission permission = new TedPermission(context);

        permission.setPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setDeniedMessage(context.getString(R.string.permissions_take_photo_denied))
                .setRationaleMessage(context.getString(R.string.permissions_take_photo_rationale))
                .setPermissionListener(permissionListener)
                .check();
    }
}
