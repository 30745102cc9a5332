/*
 * Reports device capabilities and key codes by substring tests on the lowercased
 * microedition.platform property, plus checks on other system properties and one class lookup. The
 * platform string is read once when the class loads and shared by all checks. When the property is
 * absent it becomes empty, so no substring matches and every check takes its default branch.
 */
package com.zalvira.gui;

public class DeviceInfo {
    /**
     * Static fields are set in textual order, so platform is filled before drawRegionSupported
     * reads it below.
     */
    public static String platform = readPlatform();

    private static String readPlatform() {
        String p = System.getProperty("microedition.platform");
        return p == null ? "" : p.toLowerCase();
    }

    /**
     * False only when the platform contains both "rim" and " 88"; GraphicsEx.drawRegion then takes
     * its clip-based path.
     */
    public static boolean drawRegionSupported = platform.indexOf("rim") == -1 || platform.indexOf(" 88") == -1;

    public static String getPlatform() {
        return platform;
    }

    /**
     * Vendor tests compare against lowercase text because platform was lowercased.
     */
    public static boolean selectionGradient() {
        if (platform.indexOf("rim") == -1) {
            return true;
        }
        return false;
    }


    public static boolean hasTouchpad() {
        return false;
    }

    public static boolean hasFileConnection() {
        // The presence of a version property is taken as support; its value is not checked.
        if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
            return true;
        }
        return false;
    }

    public static boolean hasPim() {
        if (System.getProperty("microedition.pim.version") != null) {
            return true;
        }
        return false;
    }

    public static boolean hasVideoCapture() {
        String s;
        // Requires the exact string "true"; a missing property or any other value counts as no
        // support.
        if ((s = System.getProperty("supports.video.capture")) != null && s.equals("true")) {
            return true;
        }
        return false;
    }

    public static boolean hasSoftkeys() {
        // Both "rim" and "intent" platforms report no softkeys.
        if (platform.indexOf("rim") == -1 && platform.indexOf("intent") == -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for "rim" with " 81", for exactly "jbed", or for any "intent" platform.
     */
    public static boolean hasInlineEdit() {
        if ((platform.indexOf("rim") != -1 && platform.indexOf(" 81") != -1) ||
            platform.equals("jbed") ||
            platform.indexOf("intent") != -1) {
            return false;
        }
        return true;
    }

    public static boolean hasAlphaSupport() {
        if (platform.indexOf("intent") == -1) {
            return true;
        }
        return false;
    }

    public static boolean hasTaskSwitcher() {
        if (platform.indexOf("nokia") != -1 ||
            platform.indexOf("e61") != -1 ||
            platform.indexOf("e90") != -1 ||
            platform.equals("jbed") ||
            platform.indexOf("sonyericsson") != -1 ||
            platform.equals("SonyEricssonW880i")) {
            return true;
        }
        return false;
    }

    public static boolean hasDrawRegion() {
        return drawRegionSupported;
    }

    public static boolean hasWMA() {
        try {
            // Probes for the messaging API by class name; ClassNotFoundException is an Exception,
            // so its absence returns false.
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The three key-code methods return the same code for both vendors and 0 when no vendor
     * matches.
     */
    public static int getLeftSoftkeyCode() {
        if (platform.indexOf("nokia") != -1) {
            return -6;
        } else if (platform.indexOf("sonyericsson") != -1) {
            return -6;
        }
        return 0;
    }

    public static int getRightSoftkeyCode() {
        if (platform.indexOf("nokia") != -1) {
            return -7;
        } else if (platform.indexOf("sonyericsson") != -1) {
            return -7;
        }
        return 0;
    }

    public static int getClearKeyCode() {
        if (platform.indexOf("nokia") != -1) {
            return -8;
        } else if (platform.indexOf("sonyericsson") != -1) {
            return -8;
        }
        return 0;
    }


}
