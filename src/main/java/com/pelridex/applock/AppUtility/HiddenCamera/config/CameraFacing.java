package com.pelridex.applock.AppUtility.HiddenCamera.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holder for the camera-facing constants; only the annotation type is declared here.
 */
@SuppressWarnings("unused")
public final class CameraFacing {

	/**
	 * Throws so that even a reflective call cannot create an instance.
	 */
	private CameraFacing() {
		throw new RuntimeException("Cannot initialize this class.");
	}

	/**
	 * SOURCE retention means the annotation is dropped at compile time and only serves source
	 * checks.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface SupportedCameraFacing {}
}
