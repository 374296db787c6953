/*
 * Lists four rotation codes, 0, 90, 180 and 270, with a source-only marker annotation; its private
 * constructor throws whenever called.
 */
package com.pelridex.applock.AppUtility.HiddenCamera.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public final class CameraRotation {
	public static final int ROTATION_0 = 0;
	public static final int ROTATION_90 = 90;
	public static final int ROTATION_180 = 180;
	public static final int ROTATION_270 = 270;


	private CameraRotation() {
		throw new RuntimeException("Cannot initialize this class.");
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface SupportedRotation {}
}
