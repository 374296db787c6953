/*
 * Runs an android.hardware.Camera behind a SurfaceView: startCamera opens the camera the config
 * asks for, sets its picture size and starts the preview, takePicture saves the photo bytes to the
 * config's file and reports through CameraCallbacks, and stopCamera releases the camera. The
 * camera field is the shared state, and null means closed. The preview needs the surface, so when
 * startCamera runs before the surface exists, surfaceCreated starts it later. Failures reach the
 * caller only as error codes passed to onCameraError, never as exceptions.
 */
package com.pelridex.applock.AppUtility.HiddenCamera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelridex.applock.AppUtility.HiddenCamera.config.CameraFacing;
import com.pelridex.applock.AppUtility.HiddenCamera.config.CameraResolution;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A tiny preview surface that opens the configured camera, keeps it previewing, and saves a
 * photo to the configured file when asked.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    static final int ERROR_CAMERA_OPEN_FAILED = 1;
    static final int ERROR_IMAGE_WRITE_FAILED = 2;

    private final CameraCallbacks callbacks;
    private Camera camera;
    private CameraConfig config;

    public CameraPreview(Context context, CameraCallbacks callbacks) {
        super(context);
        this.callbacks = callbacks;
        getHolder().addCallback(this);
    }

    public void startCamera(CameraConfig cameraConfig) {
        // Releases any camera already open, so calling startCamera twice never holds two cameras.
        stopCamera();
        config = cameraConfig;
        // Any facing value other than front selects the back camera.
        int facing = cameraConfig.getFacing() == CameraFacing.FRONT_FACING_CAMERA
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            camera = Camera.open(HiddenCameraUtils.cameraId(facing));
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = pictureSize(parameters.getSupportedPictureSizes(), cameraConfig.getResolution());
            if (size != null) {
                parameters.setPictureSize(size.width, size.height);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // After a failed open or parameter change the camera stays null, so takePicture and
            // stopCamera then do nothing.
            camera = null;
            callbacks.onCameraError(ERROR_CAMERA_OPEN_FAILED);
            return;
        }
        startPreview();
    }

    /** Takes a photo if the camera is open; a stopped camera takes none. */
    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera taken) {
                // The bytes arrive later in this callback and go to the file chosen by the
                // config's build.
                try (FileOutputStream out = new FileOutputStream(config.getImageFile())) {
                    out.write(bytes);
                } catch (IOException e) {
                    // On a write failure only the error is reported; onImageCaptured is not
                    // called.
                    callbacks.onCameraError(ERROR_IMAGE_WRITE_FAILED);
                    return;
                }
                callbacks.onImageCaptured(config.getImageFile());
            }
        });
    }

    public void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // the surface is not ready yet; surfaceCreated starts the preview
        }
    }

    private static Camera.Size pictureSize(List<Camera.Size> sizes, int resolution) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size chosen = sizes.get(0);
        for (Camera.Size size : sizes) {
            boolean smaller = size.width * size.height < chosen.width * chosen.height;
            // With LOW_RESOLUTION a size replaces the choice only when its area is smaller, giving
            // the smallest; otherwise only when it is not smaller, giving the largest, the last of
            // equal ones. For 640x480, 1280x720 and 320x240, low picks 320x240 and any other value
            // picks 1280x720.
            if (smaller == (resolution == CameraResolution.LOW_RESOLUTION)) {
                chosen = size;
            }
        }
        return chosen;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only an open camera is previewed; a surface created before startCamera waits for it.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
