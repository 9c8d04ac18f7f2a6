/*
 * Checks that OSType.get reports Windows for the names Windows 10 and Windows Server 2019.
 */
package com.ibm.lwp.dbupdate.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OSTypeTest {
	@Test
	public void currentWindowsReleasesAreWindows() {
		assertTrue(OSType.get("Windows 10").isWindows());
		assertTrue(OSType.get("Windows Server 2019").isWindows());
	}
}
