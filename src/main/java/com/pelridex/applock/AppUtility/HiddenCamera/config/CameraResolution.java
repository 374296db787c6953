/*
 * Holds the single resolution code, LOW_RESOLUTION, and a source-only marker annotation; the
 * private constructor throws if ever invoked.
 */
package com.pelridex.applock.AppUtility.HiddenCamera.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public final class CameraResolution {
	public static final int LOW_RESOLUTION = 7821;


	private CameraResolution() {
		throw new RuntimeException("Cannot initiate CameraResolution.");
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface SupportedResolution {}
}
