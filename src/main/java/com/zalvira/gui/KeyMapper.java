/*
 * Turns raw MIDP key codes into action codes from KEYACTION_BASE upward, so views compare against
 * constants such as KeyMapper.UP instead of device codes. getKeyAction returns codes that are
 * already actions unchanged and checks the soft key codes next. It then maps printable codes 32 to
 * 256 to keypad actions, using letter layouts chosen by substrings of DeviceInfo.platform. Every
 * other code goes through the Canvas game actions. The soft key codes are static state shared by
 * all callers and changed through the two setters.
 */
package com.zalvira.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Simple class that enables you to remap the keys to other keys of your liking.
 */

public class KeyMapper {
  /**
   * Action codes fill 32000 up to but not including 32032, and getKeyAction returns any code in
   * that span as is, so the constants below must stay inside it.
   */
  public static final int KEYACTION_BASE = 32000;
  public static final int KEYACTION_RANGE = 32;

  // No key
  public static final int NONE = 0;

  // Custom commands for default soft keys
  public static final int LEFTSOFTKEY = KEYACTION_BASE + 1;
  public static final int RIGHTSOFTKEY = KEYACTION_BASE + 2;

  // Remapped basic directions and special keys
  public static final int UP = KEYACTION_BASE + 3;
  public static final int DOWN = KEYACTION_BASE + 4;
  public static final int LEFT = KEYACTION_BASE + 5;
  public static final int RIGHT = KEYACTION_BASE + 6;
  public static final int SELECT = KEYACTION_BASE + 7;
  public static final int PAGEUP = KEYACTION_BASE + 8;
  public static final int PAGEDOWN = KEYACTION_BASE + 9;

  // Keypad
  public static final int KEYPAD0 = KEYACTION_BASE + 10;
  public static final int KEYPAD1 = KEYACTION_BASE + 11;
  public static final int KEYPAD2 = KEYACTION_BASE + 12;
  public static final int KEYPAD3 = KEYACTION_BASE + 13;
  public static final int KEYPAD4 = KEYACTION_BASE + 14;
  public static final int KEYPAD5 = KEYACTION_BASE + 15;
  public static final int KEYPAD6 = KEYACTION_BASE + 16;
  public static final int KEYPAD7 = KEYACTION_BASE + 17;
  public static final int KEYPAD8 = KEYACTION_BASE + 18;
  public static final int KEYPAD9 = KEYACTION_BASE + 19;

  /**
   * Compared before any other mapping. The defaults -6 and -7 hold until setLeftSoftkeyCode or
   * setRightSoftkeyCode replaces them.
   */
  public static int leftSoftkeyCode = -6;
  public static int rightSoftkeyCode = -7;

  /**
   * getGameAction is an instance method of Canvas, so this instance, which paints nothing, exists
   * only to call it from static code.
   */
  private static Canvas dummyCanvas = new Canvas() {
    public final void paint(Graphics g) {}
  };

  public static int getKeyAction(int code) {
    if (code >= KEYACTION_BASE && code < KEYACTION_BASE + KEYACTION_RANGE) {
      return code;
    }
    boolean isNokiaE61 = DeviceInfo.platform.indexOf("nokiae61") != -1;
    boolean isBlackBerry = DeviceInfo.platform.indexOf("rim") != -1;
    boolean isStrangeBlackBerry = isBlackBerry && (DeviceInfo.platform.indexOf(" 83") != -1 || DeviceInfo.platform.indexOf(" 88") != -1);

    try {
      // Checked first, so a soft key code set inside 32 to 256 wins over the keypad mapping.
      if (code == leftSoftkeyCode) return LEFTSOFTKEY;
      if (code == rightSoftkeyCode) return RIGHTSOFTKEY;
      // Codes in this span never reach the game action checks. '5' (53, KEY_NUM5) yields KEYPAD5 =
      // 32015, and any printable code not matched below yields NONE.
      if (code >= 32 && code <= 256) {
        if (code == Canvas.KEY_NUM0) return KEYPAD0;
        if (code == Canvas.KEY_NUM1) return KEYPAD1;
        if (code == Canvas.KEY_NUM2) return KEYPAD2;
        if (code == Canvas.KEY_NUM3) return KEYPAD3;
        if (code == Canvas.KEY_NUM4) return KEYPAD4;
        if (code == Canvas.KEY_NUM5) return KEYPAD5;
        if (code == Canvas.KEY_NUM6) return KEYPAD6;
        if (code == Canvas.KEY_NUM7) return KEYPAD7;
        if (code == Canvas.KEY_NUM8) return KEYPAD8;
        if (code == Canvas.KEY_NUM9) return KEYPAD9;

        // Letter layouts apply only when the platform string matched. The isNokiaE61 checks run
        // first, so 'r' and 'f' take that mapping when both flags hold.
        if (code == 'm' && isNokiaE61) return KEYPAD0;
        if (code == 'r' && isNokiaE61) return KEYPAD1;
        if (code == 't' && isNokiaE61) return KEYPAD2;
        if ((code == 'z' || code == 'y') && isNokiaE61) return KEYPAD3;
        if (code == 'f' && isNokiaE61) return KEYPAD4;
        if (code == 'g' && isNokiaE61) return KEYPAD5;
        if (code == 'h' && isNokiaE61) return KEYPAD6;
        if (code == 'v' && isNokiaE61) return KEYPAD7;
        if (code == 'b' && isNokiaE61) return KEYPAD8;
        if (code == 'n' && isNokiaE61) return KEYPAD9;

        if (code == 'w' && isStrangeBlackBerry) return KEYPAD1;
        if (code == 'e' && isStrangeBlackBerry) return KEYPAD2;
        if (code == 'r' && isStrangeBlackBerry) return KEYPAD3;
        if (code == 's' && isStrangeBlackBerry) return KEYPAD4;
        if (code == 'd' && isStrangeBlackBerry) return KEYPAD5;
        if (code == 'f' && isStrangeBlackBerry) return KEYPAD6;
        if ((code == 'z' || code == 'y') && isStrangeBlackBerry) return KEYPAD7;
        if (code == 'x' && isStrangeBlackBerry) return KEYPAD8;
        if (code == 'c' && isStrangeBlackBerry) return KEYPAD9;

        return NONE;
      }
      // Remaining codes, typically negative device codes, are resolved through the device's game
      // action table, and FIRE becomes SELECT.
      if (dummyCanvas.getGameAction(code) == Canvas.UP) return UP;
      if (dummyCanvas.getGameAction(code) == Canvas.DOWN) return DOWN;
      if (dummyCanvas.getGameAction(code) == Canvas.LEFT) return LEFT;
      if (dummyCanvas.getGameAction(code) == Canvas.RIGHT) return RIGHT;
      if (dummyCanvas.getGameAction(code) == Canvas.FIRE) return SELECT;
      return NONE;
    } catch (Exception e) {
      return NONE;
    }
  }

  public static void setLeftSoftkeyCode(int code) {
    KeyMapper.leftSoftkeyCode = code;
  }

  public static void setRightSoftkeyCode(int code) {
    KeyMapper.rightSoftkeyCode = code;
  }
}
