/*
 * Holds the capture settings CameraPreview reads: which camera, the picture size class, the format
 * and the output file. Its Builder is an inner class whose setters write straight into the
 * enclosing config and whose build returns that same instance; only build sets the image file, so
 * a config has no file until build has run.
 */
package com.pelridex.applock.AppUtility.HiddenCamera;

import android.content.Context;

import com.pelridex.applock.AppUtility.HiddenCamera.config.CameraFacing;
import com.pelridex.applock.AppUtility.HiddenCamera.config.CameraImageFormat;
import com.pelridex.applock.AppUtility.HiddenCamera.config.CameraResolution;

import java.io.File;

/** Which camera takes the photo, at what size and format, and the file it is saved to. */
public final class CameraConfig {

    /**
     * Defaults used when no setter is called: front camera, low resolution, JPEG.
     */
    private int facing = CameraFacing.FRONT_FACING_CAMERA;
    private int resolution = CameraResolution.LOW_RESOLUTION;
    private int imageFormat = CameraImageFormat.FORMAT_JPEG;
    private File imageFile;

    public Builder getBuilder(Context context) {
        return new Builder(context);
    }

    public int getFacing() {
        return facing;
    }

    int getResolution() {
        return resolution;
    }

    File getImageFile() {
        return imageFile;
    }

    public class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCameraFacing(int cameraFacing) {
            facing = cameraFacing;
            return this;
        }

        public Builder setCameraResolution(int cameraResolution) {
            resolution = cameraResolution;
            return this;
        }

        public Builder setImageFormat(int format) {
            imageFormat = format;
            return this;
        }

        /** The photo goes into the intruder folder, named by the time it is configured. */
        public CameraConfig build() {
            // Named IMG_ plus the millisecond clock, so building the same config again points it
            // at a new file; getCaptureDir creates the folder first.
            imageFile = new File(HiddenCameraUtils.getCaptureDir(context),
                    "IMG_" + System.currentTimeMillis() + ".jpeg");
            return CameraConfig.this;
        }
    }
}
