/*
 * Looks up localized message strings from one resource bundle through a shared
 * ResourceBundleHelper. Each getString overload passes its key and up to four parameters to the
 * helper. When the key is missing, it returns a bracketed placeholder naming the key and
 * parameters instead of throwing MissingResourceException, so callers can log the result directly.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.util.ResourceBundleHelper;

import java.util.MissingResourceException;

public class UpdateResources {
	private static final String RESOURCE_BUNDLE_NAME = "com.ibm.lwp.dbupdate.dbupdate";

	/**
	 * Built once at class load and shared by every overload.
	 */
	private static final ResourceBundleHelper s_bundleHelper =
		new ResourceBundleHelper(RESOURCE_BUNDLE_NAME);

	public static final ResourceBundleHelper get() {
		return s_bundleHelper;
	}

	public static final String getString(String key) {
			String r;
			try {
				r = get().getString(key);
			} catch (MissingResourceException t) {
				// For example, getString("x") with no entry returns "[missing resource for x]".
				r = "[missing resource for " + key + "]";
			}
			return r;
	}

	public static final String getString(String key, String param1) {
		String r;
		try {
			r = get().getString(key, param1);
		} catch (MissingResourceException t) {
			// For example, getString("k", "a") with no entry returns "[missing resource for k
			// (param a )]".
			r = "[missing resource for " + key + " (param " + param1 + " )]";
		}
		return r;
	}

	public static final String getString(String key, String param1, String param2) {
		String r = null;
		try {
			r = get().getString(key, param1, param2);
		} catch (MissingResourceException t) {
			r = "[missing resource for " + key + " (param " + param1 + ", " + param2 + " )]";
		}
		return r;
	}
	
	public static final String getString(String key, String param1, String param2, String param3) {
		String r = null;
		try {
			r = get().getString(key, param1, param2, param3);
		} catch (MissingResourceException t) {
			r = "[missing resource for " + key + " (param " + param1 + ", " + param2 + ", " + param3 + " )]";
		}
		return r;
	}
	
	public static final String getString(String key, String param1, String param2, String param3, String param4) {
		String r = null;
		try {
			r = get().getString(key, param1, param2, param3, param4);
		} catch (MissingResourceException t) {
			r = "[missing resource for " + key + " (param " + param1 + ", " + param2 + ", " + param3 + ", " + param4 + " )]";
		}
		return r;
	}

}
