/*
 * Translates device key codes into the program's own codes from 32000 to 32031, using the soft key
 * settings, MIDP game actions and the platform string. Soft keys give 32001 and 32002, directions
 * give 32003 to 32006, fire gives 32007 and digits give 32010 to 32019. Anything unmatched gives
 * 0.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeyMapper {
    public static int softKeyLeft;
    public static int softKeyRight;
    /**
     * A canvas that is never shown and is used only to call getGameAction.
     */
    private static Canvas DUMMY_GRAPHIC = new Canvas() {
        public final void paint(Graphics graphics) {
        }
    };

    public static int mapKeyCode(int keyCode) {
        // Codes in 32000..32031 are already mapped.
        if (keyCode >= 32000 && keyCode < 32032) {
            return keyCode;
        } else {
            // Both flags are recomputed from the platform string on every call; when set, they
            // fold certain letter key codes onto the digit codes.
            boolean isNokiaE61 = PlatformInfo.platform.indexOf("nokiae61") != -1;
            boolean isQwertyBlackBerry = PlatformInfo.platform.indexOf("rim") != -1 && (PlatformInfo.platform.indexOf(" 83") != -1 || PlatformInfo.platform.indexOf(" 88") != -1);

            try {
                // Soft keys are tested first, so a soft key code wins even when it is also a valid
                // game action code.
                if (keyCode == softKeyLeft) {
                    return 32001;
                } else if (keyCode == softKeyRight) {
                    return 32002;
                } else if (keyCode < 32 || keyCode > 256) {
                    if (DUMMY_GRAPHIC.getGameAction(keyCode) == 1) {
                        return 32003;
                    } else if (DUMMY_GRAPHIC.getGameAction(keyCode) == 6) {
                        return 32004;
                    } else if (DUMMY_GRAPHIC.getGameAction(keyCode) == 2) {
                        return 32005;
                    } else if (DUMMY_GRAPHIC.getGameAction(keyCode) == 5) {
                        return 32006;
                    } else {
                        return DUMMY_GRAPHIC.getGameAction(keyCode) == 8 ? 32007 : 0;
                    }
                } else if (keyCode == 48) {
                    return 32010;
                } else if (keyCode == 49) {
                    return 32011;
                } else if (keyCode == 50) {
                    return 32012;
                } else if (keyCode == 51) {
                    return 32013;
                } else if (keyCode == 52) {
                    return 32014;
                } else if (keyCode == 53) {
                    return 32015;
                } else if (keyCode == 54) {
                    return 32016;
                } else if (keyCode == 55) {
                    return 32017;
                } else if (keyCode == 56) {
                    return 32018;
                } else if (keyCode == 57) {
                    return 32019;
                } else if (keyCode == 109 && isNokiaE61) {
                    return 32010;
                } else if (keyCode == 114 && isNokiaE61) {
                    return 32011;
                } else if (keyCode == 116 && isNokiaE61) {
                    return 32012;
                } else if ((keyCode == 122 || keyCode == 121) && isNokiaE61) {
                    return 32013;
                } else if (keyCode == 102 && isNokiaE61) {
                    return 32014;
                } else if (keyCode == 103 && isNokiaE61) {
                    return 32015;
                } else if (keyCode == 104 && isNokiaE61) {
                    return 32016;
                } else if (keyCode == 118 && isNokiaE61) {
                    return 32017;
                } else if (keyCode == 98 && isNokiaE61) {
                    return 32018;
                } else if (keyCode == 110 && isNokiaE61) {
                    return 32019;
                } else if (keyCode == 119 && isQwertyBlackBerry) {
                    return 32011;
                } else if (keyCode == 101 && isQwertyBlackBerry) {
                    return 32012;
                } else if (keyCode == 114 && isQwertyBlackBerry) {
                    return 32013;
                } else if (keyCode == 115 && isQwertyBlackBerry) {
                    return 32014;
                } else if (keyCode == 100 && isQwertyBlackBerry) {
                    return 32015;
                } else if (keyCode == 102 && isQwertyBlackBerry) {
                    return 32016;
                } else if ((keyCode == 122 || keyCode == 121) && isQwertyBlackBerry) {
                    return 32017;
                } else if (keyCode == 120 && isQwertyBlackBerry) {
                    return 32018;
                } else {
                    return keyCode == 99 && isQwertyBlackBerry ? 32019 : 0;
                }
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public static void setSoftKeyLeft(int keyCode) {
        softKeyLeft = keyCode;
    }

    public static void setSoftKeyRight(int keyCode) {
        softKeyRight = keyCode;
    }

    static {
        // Defaults used until setSoftKeyLeft or setSoftKeyRight replaces them.
        softKeyLeft = -6;
        softKeyRight = -7;
    }
}
