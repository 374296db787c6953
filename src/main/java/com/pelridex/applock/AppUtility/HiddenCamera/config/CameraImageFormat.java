/*
 * Carries the one image-format code, FORMAT_JPEG, beside a source-only marker annotation; its
 * private constructor throws on any call.
 */
package com.pelridex.applock.AppUtility.HiddenCamera.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The supported image format types.
 */
public final class CameraImageFormat {
	public static final int FORMAT_JPEG = 849;


	private CameraImageFormat() {
		throw new RuntimeException("Cannot initialize CameraImageFormat.");
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface SupportedImageFormat {}

}
