package com.ibm.lwp.dbupdate.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads the messages of one resource bundle. The parameters given are filled into {0} to {3} of
 * the message; a key the bundle does not hold throws MissingResourceException.
 */
public class ResourceBundleHelper {
	private ResourceBundle _bundle = null;

	public ResourceBundleHelper(String bundleName) {
		// Looks the bundle up for the default locale; a bundle that cannot be found throws
		// MissingResourceException here rather than at the first getString.
		this(ResourceBundle.getBundle(bundleName));
	}

	public ResourceBundleHelper(ResourceBundle bundle) {
		_bundle = bundle;
	}

	public String getString(String key) {
		return _bundle.getString(key);
	}

	public String getString(String key, String param1) {
		return format(key, new Object[] { param1 });
	}

	public String getString(String key, String param1, String param2) {
		return format(key, new Object[] { param1, param2 });
	}

	public String getString(String key, String param1, String param2, String param3) {
		return format(key, new Object[] { param1, param2, param3 });
	}

	public String getString(String key, String param1, String param2, String param3, String param4) {
		return format(key, new Object[] { param1, param2, param3, param4 });
	}

	private String format(String key, Object[] params) {
		// Every parameterised message goes through MessageFormat, so a single quote in the message
		// text must be written twice to show, and a null parameter shows as "null".
		return MessageFormat.format(getString(key), params);
	}
}
