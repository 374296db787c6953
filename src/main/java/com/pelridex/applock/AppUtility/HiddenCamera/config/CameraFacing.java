/*
 * Declares the two camera-facing codes, rear as 0 and front as 1, with a private constructor that
 * throws if called and a marker annotation kept only in source.
 */
package com.pelridex.applock.AppUtility.HiddenCamera.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holder for the camera-facing constants; not meant to be instantiated.
 */
@SuppressWarnings("unused")
public final class CameraFacing {
	public static final int REAR_FACING_CAMERA = 0;
	public static final int FRONT_FACING_CAMERA = 1;


	private CameraFacing() {
		throw new RuntimeException("Cannot initialize this class.");
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface SupportedCameraFacing {}
}
