/**
 * Lowercases only ASCII A to Z and leaves every other character as is; when the input has no such
 * letter, the same instance is returned.
 */
public final class CaseUtil {

	public static String toLowerCase(String string) {
		boolean changed = false;
		char[] chars = string.toCharArray();

		for (int i = 0; i != chars.length; i++) {
			char ch = chars[i];
			if ('A' <= ch && 'Z' >= ch) {
				changed = true;
				chars[i] = (char) (ch - 'A' + 'a');
			}
		}

		if (changed) {
			return new String(chars);
		}
		return string;
	}
}
