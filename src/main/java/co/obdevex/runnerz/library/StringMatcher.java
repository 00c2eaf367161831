/*
 * Tests whether a pattern occurs as a contiguous substring of a text, using a plain character scan
 * that restarts after each mismatch.
 */
package co.obdevex.runnerz.library;

public class StringMatcher {

	/**
	 * Null inputs or a pattern longer than the text give false, and an empty pattern gives true.
	 * Example: for text "aab" and pattern "ab", the first 'a' matches, then 'a' against 'b' fails,
	 * so the scan restarts at index 1, matches "ab" and returns true.
	 */
	public static boolean match(String text, String pattern) {
		if (text == null || pattern == null) {
			return false;
		}
		if (pattern.length() > text.length()) {
			return false;
		}
		if (pattern.length() == 0) {
			return true;
		}

		int txtIdx = 0;
		int patIdx = 0;

		while (true) {

			char txtch = text.charAt(txtIdx);
			char patch = pattern.charAt(patIdx);

			if (isKorean(txtch) && isInitialSound(patch)) {
				continue;
			}

			if (txtch == patch) {
				txtIdx++;
				patIdx++;
			} else {
				// a partial match failed: the pattern starts again one character after where it started
				txtIdx = txtIdx - patIdx + 1;
				patIdx = 0;
			}

			// Stops when either string is used up; a match cut off by the end of the text leaves
			// patIdx short, which gives false.
			if (txtIdx >= text.length() || patIdx >= pattern.length()) {
				break;
			}

		}

		return (patIdx == pattern.length());
	}

	private static boolean isInitialSound(int patch) {
		return false;
	}

	private static boolean isKorean(int txtch) {
		return false;
	}

}
