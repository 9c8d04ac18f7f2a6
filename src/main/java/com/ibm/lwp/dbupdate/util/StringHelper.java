package com.ibm.lwp.dbupdate.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class contains some methods to help with manipulation of strings. Current
 * methods are: firstToUpper(String) : Pass in a string to get a new string with the first
 * character capitalized. cropTail(String aString, String aTail) : return a string which has had the
 * supplied tail cropped of the supplied original string if it existed cropTail(String
 * aString, int numCharacters) : return a string which has had the supplied
 * number of characters cropped off the end of the original supplied string
 * 
 */
public class StringHelper {
	private static char[] _defaultEntityChars = new char[] { '<', '>', '&', '\'', '"' };

	private static String[] _defaultEntityStrings = new String[] { "&lt;", "&gt;", "&amp;", "&apos;", "&quot;" };

	private static ResourceBundleHelper _rbh = new ResourceBundleHelper("com.ibm.lwp.dbupdate.util.util");

	private StringHelper() {
		super();
	}

	public static String firstToUpper(String input) {
		// Throws on an empty string since substring(0, 1) needs at least one character.
		String start = input.substring(0, 1).toUpperCase();
		String end = input.substring(1);
		return start + end;
	}

	public static String cropTail(String input, int cropNum) {
		int len = input.length();
		// Cropping as many or more characters than the string holds gives "" instead of a negative
		// index.
		if (cropNum >= len) {
			return "";
		}
		return input.substring(0, len - cropNum);
	}

	public static String cropTail(String input, String tail) {
		if (input.endsWith(tail)) {
			return cropTail(input, tail.length());
		}
		return input;
	}

	public static String cropTailIgnoreCase(String input, String tail) {
		// Only the test ignores case; the crop still removes tail.length() characters.
		if (input.toUpperCase().endsWith(tail.toUpperCase())) {
			return cropTail(input, tail.length());
		}
		return input;
	}

	public static String replace(String source, String oldString, String newString) {
		// A null or blank source gives "", so whitespace-only input loses its content.
		if (source == null || source.trim().equals("")) {
			return "";
		}
		// A blank oldString is skipped; an empty one would match at every index and never advance.
		if (oldString == null || oldString.trim().equals("")) {
			return source;
		}
		if (newString == null) {
			newString = "";
		}

		StringBuffer out = new StringBuffer();
		int lastIdx = 0;
		int idx = 0;
		while ((idx = source.indexOf(oldString, lastIdx)) >= 0) {
			out.append(source.substring(lastIdx, idx));
			out.append(newString);
			// The search resumes after the match, so matches do not overlap and the inserted text
			// is never searched again.
			lastIdx = idx + oldString.length();
		}

		// Case:
		// 1) The string "oldString" does not appear in the string "source".
		// 2) There remains characters on the right side of "source", that need
		// to be appended.
		out.append(source.substring(lastIdx, source.length()));

		return out.toString();
	}

	public static String insertDefaultEntities(String in) {
		return insertEntities(in, _defaultEntityChars, _defaultEntityStrings);
	}

	public static String stripWhitespace(String in) {
		StringTokenizer st = new StringTokenizer(in);
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens()) {
			sb.append(st.nextToken());
		}
		return sb.toString();
	}

	public static String normalize(String in) {
		StringTokenizer st = new StringTokenizer(in);
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens()) {
			sb.append(st.nextToken());
			sb.append(' ');
		}
		// Each token gets a trailing space, so the result ends with ' ' unless the input is blank.
		return sb.toString();
	}

	public static String substringBefore(String inString, String token) {
		int idx = inString.indexOf(token);
		if (idx < 0) {
			return inString;
		}
		return inString.substring(0, idx);
	}

	public static String substringAfter(String inString, String token) {
		int idx = inString.indexOf(token);
		if (idx < 0) {
			return inString;
		}
		// When token is absent, the whole input comes back, as substringBefore also does.
		return inString.substring(idx + token.length(), inString.length());
	}

	public static String insertEntities(String in, char[] needle, String[] replacement) {
		if (needle.length != replacement.length) {
			throw new IllegalArgumentException(_rbh.getString("err.parameter.length.mismatch") + needle.length + " != "
					+ replacement.length);
		}

		StringBuffer input = new StringBuffer(in);
		StringBuffer output = new StringBuffer();

		int len = in.length();
		for (int i = 0; i < len; i++) {
			char c = input.charAt(i);
			output.append(c);
			for (int j = 0; j < needle.length; j++) {
				if (c == needle[j]) {
					// The character just appended is swapped for its replacement, so each input
					// char is escaped at most once; '&' is never re-escaped.
					output.deleteCharAt(output.length() - 1);
					output.append(replacement[j]);
				}
			}
		}
		return output.toString();
	}

	public static boolean contains(String source, String arg) {
		return source.indexOf(arg) >= 0;
	}

	public static boolean contains(List list, String target) {
		String temp = "";
		for (int i = 0; i < list.size(); i++) {
			temp = (String) list.get(i);
			if (temp.equalsIgnoreCase(target))
				return true;
		}

		return false;
	}

	private static StringBuffer padBuffer(int length, char pad) {
		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			sb.append(pad);
		}
		return sb;
	}

	public static String pad(int length, char pad) {
		return padBuffer(length, pad).toString();
	}

	public static String prePad(String targetString, int length, char pad) {
		StringBuffer sb = padBuffer(length, pad);
		sb.append(targetString);
		String returnValue = sb.toString();
		// Keeps the rightmost length characters, so a longer target is cut on the left:
		// prePad("12345", 3, '0') gives "345".
		return returnValue.substring(returnValue.length() - length);
	}

	public static String postPad(String targetString, int length, char pad) {
		StringBuffer sb = new StringBuffer(length + length);
		sb.append(targetString);
		sb.append(padBuffer(length, pad));

		// Keeps the leftmost length characters, so a longer target is cut on the right.
		return sb.toString().substring(0, length);
	}

	/**
	 * Character that require this many bytes in the unicode encoding -- so this
	 * value is used to trim down the required number of calculations. Three
	 * seems safe enough
	 */
	public static int MAX_ENCODED_CHAR_LENGTH = 3;

	/**
	 * Get the number of characters required for the unicode encoding for this
	 * string. This will help determine whether the unicode encoding of the
	 * string will exceed the DB restriction
	 * 
	 * @param aString
	 * @return the number of characters required for the encoding
	 */
	public static int getEncodedLength(String aString) {
		if (aString == null) {
			return 0;
		}
		int length = 0;
		int stringLength = aString.length();
		char charAt = 0;

		for (int i = 0; i < stringLength; i++) {
			charAt = aString.charAt(i);

			if (charAt < 128) {
				length += 1;
			} else if (charAt < 2048) {
				length += 2;
			} else {
				length += 3;
			}
		}
		return length;
	}

	/**
	 * Trim the supplied string so that the required number of characters for
	 * the unicode encoding falls within the supplied length
	 * 
	 * @param aString
	 * @param maxUnicodeEncodedLength
	 * @return the trimmed string if necessary
	 */
	public static String trimStringToEncodedLength(String aString, int maxUnicodeEncodedLength) {
		if (aString == null) {
			return null;
		}
		int expectedCharacterLengthNeeded = 0;

		int stringLength = aString.length();
		// if greater, then I need to be more accurate with my guesstimate
		if (stringLength * MAX_ENCODED_CHAR_LENGTH <= maxUnicodeEncodedLength) {
			return aString;
		}

		char charAt = 0;

		for (int i = 0; i < stringLength; i++) {
			charAt = aString.charAt(i);

			if (charAt < 128) {
				expectedCharacterLengthNeeded += 1;
			} else if (charAt < 2048) {
				expectedCharacterLengthNeeded += 2;
			} else {
				expectedCharacterLengthNeeded += 3;
			}

			if (expectedCharacterLengthNeeded > maxUnicodeEncodedLength) {
				// subtract the length of the current character, and of its high surrogate
				return aString.substring(0, (i > 0 && Character.isSurrogatePair(aString.charAt(i - 1), charAt)) ? i - 1 : i);
			}
		}
		return aString;
	}

	public static String wrap(String text, int columns, boolean softWrap) {
		StringBuffer sb = new StringBuffer();
		StringReader sr = new StringReader(text);
		BufferedReader br = new BufferedReader(sr);
		try {
			String line = null;
			while ((line = br.readLine()) != null) {
				// Short lines are copied as is; wrapped lines below end with a newline too.
				if (line.length() < columns) {
					sb.append(line + "\n");
					continue;
				}
				char[] array = line.toCharArray();
				if (softWrap) {
					int spaceIndex = -1;
					int index = 0;
					for (int i = 0; i < array.length; i++) {
						if (Character.isWhitespace(array[i])) {
							spaceIndex = i;
						}
						// A break is made once the segment from index reaches columns-1 chars, so
						// each wrapped row holds at most columns-1.
						if ((i - index) >= columns - 1) {
							if (spaceIndex < 0) {
								// With no whitespace seen, the cut is at i and array[i] opens the
								// next row.
								for (int j = index; j < i; j++) {
									sb.append(array[j]);
								}
								sb.append('\n');
								index = i;
								spaceIndex = -1;
							} else {
								for (int j = index; j < spaceIndex; j++) {
									sb.append(array[j]);
								}
								sb.append('\n');
								// The break is at the last whitespace, which is dropped; index
								// moves past it.
								index = spaceIndex + 1;
								spaceIndex = -1;
							}
						}
					}
					for (int i = index; i < array.length; i++) {
						sb.append(array[i]);
					}
				} else {
					int index = 0;
					for (int i = 0; i < array.length; i++) {
						// Hard wrap breaks every columns-1 chars with no regard to words.
						if ((i - index) >= columns - 1) {
							sb.append('\n');
							index = i;
						}
						sb.append(array[i]);
					}
				}
				sb.append('\n');
			}
		} catch (IOException exc) {
			// If we were not able to read to end of file, what can you do?
			// We'll just have to determine how much was formatted and return
			// that.
		}
		return sb.toString();
	}

	public static String[] split(String source, String token) {
		Vector vec = new Vector();
		int tokenLen = token.length();
		int idx = 0;
		// Each pass searches a shorter copy of source; an empty token would loop forever, since
		// indexOf returns 0 each time.
		while ((idx = source.indexOf(token)) > -1) {
			vec.add(source.substring(0, idx));
			source = source.substring(idx + tokenLen, source.length());
		}
		// add last value
		vec.add(source);
		return (String[]) vec.toArray(new String[0]);
	}

	public static boolean isNullOrEmpty(String test) {
		return (test == null || test.length() == 0);
	}

	/**
	 * Split this string into multiple strings to ensure that each string's
	 * unicode encoding requires at most maxEncodedLength characters
	 * 
	 * @param aString
	 * @param maxEncodedLength
	 * @return
	 */
	public static String[] splitForEncodedLength(String aString, int maxEncodedLength) {
		List maxLengthStrings = new ArrayList();
		int expectedCharacterLengthNeeded = 0;

		int stringLength = aString.length();
		if (stringLength * MAX_ENCODED_CHAR_LENGTH <= maxEncodedLength) {
			return new String[] { aString };
		}

		char charAt = 0;
		int lastEvenIndex = 0;
		for (int i = 0; i < stringLength; i++) {
			charAt = aString.charAt(i);

			int charEncodedLength = 0;
			if (charAt < 128) {
				charEncodedLength = 1;
			} else if (charAt < 2048) {
				charEncodedLength = 2;
			} else {
				charEncodedLength = 3;
			}

			expectedCharacterLengthNeeded += charEncodedLength;

			// Char i opens a new piece, with its high surrogate if it is a low one; the count
			// restarts at their size. A char larger than maxEncodedLength yields an empty first piece.
			if (expectedCharacterLengthNeeded > maxEncodedLength) {
				int cut = (i - 1 > lastEvenIndex && Character.isSurrogatePair(aString.charAt(i - 1), charAt)) ? i - 1 : i;
				maxLengthStrings.add(aString.substring(lastEvenIndex, cut));
				lastEvenIndex = cut;
				expectedCharacterLengthNeeded = charEncodedLength * (i - cut + 1);
			}
		}
		// add the last one or the first one if needed
		maxLengthStrings.add(aString.substring(lastEvenIndex));

		return (String[]) maxLengthStrings.toArray(new String[maxLengthStrings.size()]);

	}

	public static void main(String args[]) {
		final String text;
		if (args.length > 0) {
			text = args[0];

		} else {
			text = "1234567890";
		}
		System.out.println("Testing Wrapping On:\n" + text + "\n---");
		System.out.println("Soft Wrap 7 Characters:\n" + wrap(text, 7, true) + "\n---");
		System.out.println("Hard Wrap 7 Characters:\n" + wrap(text, 7, false) + "\n---");

		final String DEFAULT_ENTITY_TEST = "This is a test with < less than > greater than! & ampersand ' apostrophe and \" quote";
		String out = insertDefaultEntities(DEFAULT_ENTITY_TEST);
		out = substringAfter(out, "less than ");
		out = substringBefore(out, " &amp;");
		System.out.println(out);

		String[] originalStrings = new String[] { "ab\uFF00cdef", "abc", "a", "\uFF00\uFF01", "abcdef", };

		int maxUnicodeEncodedLength = 3;

		for (int i = 0; i < originalStrings.length; i++) {
			String original = originalStrings[i];
			String trimmed = trimStringToEncodedLength(original, maxUnicodeEncodedLength);
			System.out.println("Old: " + original + " new: " + trimmed);
		}

		String tail = "HelloWorld";
		String tail2 = "HELLOWORLD";
		String tail3 = "goodbye";
		String toCrop = "World";
		System.out.println(cropTail(tail, toCrop));
		System.out.println(cropTail(tail2, toCrop));
		System.out.println(cropTail(tail3, toCrop));
		System.out.println(cropTailIgnoreCase(tail, toCrop));
		System.out.println(cropTailIgnoreCase(tail2, toCrop));
		System.out.println(cropTailIgnoreCase(tail3, toCrop));

		System.out.println(firstToUpper(tail));
		System.out.println(firstToUpper(tail2));
		System.out.println(firstToUpper(tail3));
	}
}
