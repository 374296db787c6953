package com.pelridex.applock.AppUtility.HiddenCamera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;

import com.pelridex.applock.AppUtility.Utility;

import java.io.File;

/** Checks for the hidden camera, and the folder its photos go to. */
public final class HiddenCameraUtils {

    private HiddenCameraUtils() {
    }

    /** The camera preview is a window over other apps, which needs the overlay permission. */
    public static boolean canUseCamera(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isFrontCameraAvailable(Context context) {
        return cameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    /** The folder that holds the intruder photos; it exists once this returns. */
    public static File getCaptureDir(Context context) {
        File dir = new File(Utility.getAppFolderPath(context), ".PrivacyProtect");
        dir.mkdirs();
        return dir;
    }

    static int cameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }
}
