/**
 * Answers device-capability questions from system properties. The lowercased microedition.platform
 * value is read once, when the class loads. Each is-method tests it for substrings, except two
 * names compared whole. isE61OrE90OrJbed is true when the name contains either of its two model
 * strings or equals either of two exact names. The soft-key getters return -6, -7 and -8 when the
 * name contains either of two vendor strings, and 0 for any other platform. hasFileConnection only
 * checks that a version property exists; supportsVideoCapture needs exactly "true".
 */
public final class Platform
{
	protected static String platform = System.getProperty("microedition.platform").toLowerCase();
	
	public static String getPlatform() {
		return platform;
	}
	
	public static boolean hasFileConnection() {
	    if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
	        return true;
	    }
	    return false;
	}
	
	public static boolean supportsVideoCapture() {
	    String s = System.getProperty("supports.video.capture");
	    if (s != null && s.equals("true")) {
	        return true;
	    }
	    return false;
	}

	public static boolean isNotRimOrIntent() {
		if (platform.indexOf("rim") != -1 || platform.indexOf("intent") != -1) {
			return false;
		}
		return true;
	}

	public static boolean isNotRimJbedOrIntent() {
		if (platform.indexOf("rim") != -1 || platform.equals("jbed") || platform.indexOf("intent") != -1) {
			return false;
		}
		return true;
	}

	public static boolean isNotIntent() {
		if (platform.indexOf("intent") != -1) {
			return false;
		}
		return true;
	}

	public static boolean isE61OrE90OrJbed() {
		if (platform.indexOf("e61") == -1 && platform.indexOf("e90") == -1 && !platform.equals("jbed") && !platform.equals("sonyericssonw880i")) {
			return false;
		}
		return true;
	}

	public static int getSoftKey1Code() {
		if (platform.indexOf("nokia") != -1) {
			return -6;
		}
		else if (platform.indexOf("sonyericsson") != -1) {
			return -6;
		}
		return 0;
	}
	public static int getSoftKey2Code() {
		if (platform.indexOf("nokia") != -1) {
			return -7;
		}
		else if (platform.indexOf("sonyericsson") != -1) {
			return -7;
		}
		return 0;
	}
	public static int getSoftKey3Code() {
		if (platform.indexOf("nokia") != -1) {
			return -8;
		}
		else if (platform.indexOf("sonyericsson") != -1) {
			return -8;
		}
		return 0;
	}

}
