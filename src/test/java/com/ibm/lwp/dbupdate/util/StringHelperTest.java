/*
 * Checks that StringHelper.wrap wraps each line of the input on its own and ends every output line
 * with \n.
 */
package com.ibm.lwp.dbupdate.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringHelperTest {
	@Test
	public void wrappedLinesEndBeforeTheNextLine() {
		// Width 5 with false breaks abcdefghij into pieces of at most 4 characters: abcd, efgh,
		// ij.
		assertEquals("abcd\nefgh\nij\nxy\n", StringHelper.wrap("abcdefghij\nxy", 5, false));
		// Width 6 with true breaks at the space: ab cd, ef, then xy.
		assertEquals("ab cd\nef\nxy\n", StringHelper.wrap("ab cd ef\nxy", 6, true));
	}
}
