package com.pelridex.applock.AppUtility.HiddenCamera;

import android.support.annotation.NonNull;

import java.io.File;

/** What a hidden camera reports: the saved photo, or why none was taken. */
public interface CameraCallbacks {

    void onImageCaptured(@NonNull File imageFile);

    void onCameraError(int errorCode);
}
