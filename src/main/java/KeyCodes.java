/*
 * Turns raw MIDP key codes into the small set of KEY_ constants that the widgets compare against.
 * mapKey checks the configurable soft-key codes first, then printable codes for digits, and then
 * asks a shared RootCanvas for the game action of any other code. Any exception during mapping
 * yields KEY_NONE, so callers can pass any code.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyCodes {
  /**
   * Used only to call getGameAction, which needs a Canvas instance.
   */
  private static RootCanvas canvas = new RootCanvas();
  /**
   * Public and mutable, so the soft-key codes can be set to other values at run time.
   */
  public static int softKeyLeft = -6;
  public static int softKeyRight = -7;

  public KeyCodes() {
  }

  public static int mapKey(int key) {
    try {
      if(key == softKeyLeft)
        return KEY_SOFT_LEFT;
      else if(key == softKeyRight)
        return KEY_SOFT_RIGHT;

      // Codes 32..256 never reach the game-action checks below: a digit maps to its constant, and
      // anything else maps to KEY_NONE. When Platform.platform contains the checked substring, the
      // listed letters map to digits as well. For example, '5' (53) returns KEY_5, which is 15.
      if(key >= 32 && key <= 256) {
        if(key == '0')
          return KEY_0;
        if(key == '1')
          return KEY_1;
        if(key == '2')
          return KEY_2;
        if(key == '3')
          return KEY_3;
        if(key == '4')
          return KEY_4;
        if(key == '5')
          return KEY_5;
        if(key == '6')
          return KEY_6;
        if(key == '7')
          return KEY_7;
        if(key == '8')
          return KEY_8;
        if(key == '9')
          return KEY_9;

        // Nokia E61 workaround.
        if(key == 'm'
           && Platform.platform.indexOf("nokiae61") != -1) {
          return KEY_0;
        } else if(key == 'r'
           && Platform.platform.indexOf("nokiae61") != -1) {
          return KEY_1;
        } else if(key == 't'
           && Platform.platform.indexOf("nokiae61") != -1) {
          return KEY_2;
        } else if((key == 'z' || key == 'y')
           && Platform.platform.indexOf("nokiae61") != -1) {
          return KEY_3;
        } else if(key == 'f'
           && Platform.platform.indexOf("nokiae61") != -1) {
          return KEY_4;
        } else if(key == 'g'
           && Platform.platform.indexOf("nokiae61") != -1) {
          return KEY_5;
        } else if(key == 'h'
           && Platform.platform.indexOf("nokiae61") != -1) {
          return KEY_6;
        } else if(key == 'v'
           && Platform.platform.indexOf("nokiae61") != -1) {
          return KEY_7;
        } else if(key == 'b'
           && Platform.platform.indexOf("nokiae61") != -1) {
          return KEY_8;
        } else if(key == 'n'
           && Platform.platform.indexOf("nokiae61") != -1) {
          return KEY_9;
        } else {
          return KEY_NONE;
        }
      }

      // The game action is looked up again in each check, and the first match wins.
      if(canvas.getGameAction(key) == Canvas.UP)
        return KEY_UP;
      if(canvas.getGameAction(key) == Canvas.RIGHT)
        return KEY_RIGHT;
      if(canvas.getGameAction(key) == Canvas.DOWN)
        return KEY_DOWN;
      if(canvas.getGameAction(key) == Canvas.LEFT)
        return KEY_LEFT;
      if(canvas.getGameAction(key) == Canvas.FIRE)
        return KEY_FIRE;

      return KEY_NONE;
    } catch(Exception ex) {
      return KEY_NONE;
    }
  }

  /**
   * Digit constants are 10 plus the digit, so KEY_7 is 17; UP is 3, DOWN 4, LEFT 5 and RIGHT 6.
   */
  public static final int KEY_NONE = 0,
      KEY_SOFT_LEFT = 1,
      KEY_SOFT_RIGHT = 2,
      KEY_UP = 3,
      KEY_RIGHT = 6,
      KEY_DOWN = 4,
      KEY_LEFT = 5,
      KEY_FIRE = 7,
      KEY_0 = 10,
      KEY_1 = 11,
      KEY_2 = 12,
      KEY_3 = 13,
      KEY_4 = 14,
      KEY_5 = 15,
      KEY_6 = 16,
      KEY_7 = 17,
      KEY_8 = 18,
      KEY_9 = 19;
}
