/*
 * Answers device capability and soft-key questions from system properties. The platform string is
 * read and lowercased once when the class loads, and most checks test it for substrings. The
 * remaining checks query optional-package properties on each call. restrictedDevice is also fixed
 * at load time.
 */
package unnamed;

public final class PlatformInfo
{
    public static String platform;
    public static boolean restrictedDevice;

    static
    {
        platform = System.getProperty("microedition.platform").toLowerCase();
        // restrictedDevice is false only when the platform contains both "rim" and " 88"; every
        // other platform counts as restricted.
        restrictedDevice = (platform.indexOf("rim") == -1) || (platform.indexOf(" 88") == -1);
    }

    public PlatformInfo()
    {
    }

    public static String getPlatform()
    {
        return platform;
    }

    public static boolean isUnsupportedFeature()
    {
        return false;
    }

    public static boolean supportsFileConnection()
    {
        // A non-null version property is taken to mean the optional package is present.
        if (System.getProperty("microedition.io.file.FileConnection.version") != null)
            return true;
        return false;
    }

    public static boolean supportsPim()
    {
        if (System.getProperty("microedition.pim.version") != null)
            return true;
        return false;
    }

    public static boolean supportsVideoCapture()
    {
        // Only the exact string "true" counts; a missing property or any other value gives false.
        String supportsVideoCapture = System.getProperty("supports.video.capture");
        if (supportsVideoCapture != null && supportsVideoCapture.equals("true"))
            return true;
        return false;
    }

    public static boolean isStandardDevice()
    {
        return platform.indexOf("rim") == -1 && platform.indexOf("intent") == -1;
    }

    public static boolean isNotLegacyDevice()
    {
        // False when the platform contains "rim" together with " 81", equals "jbed", or contains
        // "intent"; true otherwise.
        return !((platform.indexOf("rim") != -1 && platform.indexOf(" 81") != -1) || platform.equals("jbed") || platform.indexOf("intent") != -1);
    }

    public static boolean isNonSamsungDevice()
    {
        return platform.indexOf("intent") == -1 && platform.indexOf("samsung") == -1;
    }

    public static boolean isFullFeatured()
    {
        // True when the platform contains "intent" or "jbed", or equals "j2me".
        return !(platform.indexOf("intent") == -1 && platform.indexOf("jbed") == -1 && !platform.equals("j2me"));
    }

    public static boolean isNokiaOrSony()
    {
        return platform.indexOf("nokia") != -1 || platform.indexOf("e61") != -1 || platform.indexOf("e90") != -1 || platform.equals("jbed") || platform.indexOf("sonyericsson") != -1 || platform.equals("SonyEricssonW880i");
    }

    public static boolean isRestrictedPlatform()
    {
        return restrictedDevice;
    }

    public static int getSoftKey1Code()
    {
        // Two platform families share the key codes -6, -7 and -8 for the three soft keys; any
        // other platform gets 0.
        if (platform.indexOf("nokia") != -1)
            return -6;
        if (platform.indexOf("sonyericsson") != -1)
            return -6;
        return 0;
    }

    public static int getSoftKey2Code()
    {
        if (platform.indexOf("nokia") != -1)
            return -7;
        if (platform.indexOf("sonyericsson") != -1)
            return -7;
        return 0;
    }

    public static int getSoftKey3Code()
    {
        if (platform.indexOf("nokia") != -1)
            return -8;
        if (platform.indexOf("sonyericsson") != -1)
            return -8;
        return 0;
    }

    public static int getDefaultSoftKeyCode()
    {
        return -2;
    }

    public static int getAltSoftKeyCode()
    {
        return -2;
    }

}
