/*
 * A Canvas that hosts one Callback scene at a time and passes it paint, key, pointer, resize and
 * show/hide events. setListener swaps scenes: it calls onHide on the old scene and onShow on the
 * new one, makes the canvas current and repaints the whole canvas. Repaint requests are merged
 * into one dirty rectangle until paint runs. If the platform does not double buffer, the scene
 * draws into an off-screen image that is then copied to the screen. On platforms whose name
 * contains "nokia", key repeats come from KeyRepeatTimer instead of the native keyRepeated.
 */
package unnamed;

import com.zalvira.gui.Application;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenProvider extends Canvas implements AppScreen {
  public static ScreenProvider create() {
    return new ScreenProvider();
  }

  private boolean repeatPending;
  private int overlayStyle;
  private int bottomInset;
  private int topInset;
  private boolean overlayVisible;
  private KeyRepeatTimer keyRepeatTimer;
  /**
   * True from a repaint request until paint runs. While it is true, further regions are merged
   * into dirtyRegion instead of replacing it.
   */
  private boolean repaintQueued;
  private Image backBuffer;
  private Highlighter dirtyRegion;
  public Callback scene;

  private ScreenProvider() {
    this.repeatPending = false;
    this.overlayStyle = 0;
    this.bottomInset = 0;
    this.topInset = 0;
    this.overlayVisible = false;
    this.keyRepeatTimer = new KeyRepeatTimer(this);
    this.repaintQueued = false;
    this.dirtyRegion = new Highlighter();

    if(PlatformInfo.isStandardDevice()) {
      this.setFullScreenMode(true);
    }

    // An off-screen buffer is allocated only when the implementation does not double buffer
    // itself.
    if(this.isDoubleBuffered() == false) {
      this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
    }

    ImageDecoder.setScreenSize(this.getWidth(), this.getHeight());
    ImageDecoder.setScreenSize(this.getWidth(), this.getHeight());

    // The task ticks every 50 ms for the life of the canvas, and does nothing until a key press
    // arms it.
    ListRenderer.getTimer().schedule(this.keyRepeatTimer, 0, 50);
  }

  public final void show() {
    Application.getInstance()._getDisplay().setCurrent(this);
  }

  /**
   * The alert is shown over the current screen, which returns when the alert is dismissed. The
   * public overload passes -2, Alert.FOREVER, so its alerts stay until dismissed.
   */
  private static void showAlert(String title, String text, AlertType type, int timeout) {
    Displayable previous = Application.getInstance()._getDisplay().getCurrent();
    Alert alert;
    (alert = new Alert(title, text, null, type)).setTimeout(timeout);

    Application.getInstance()._getDisplay().setCurrent(alert, previous);
  }

  public final void showAlert(String title, String text) {
    showAlert(title, text, (AlertType)null, -2);
  }

  public final void setListener(Callback listener) {
    this.switchScene(listener);
  }

  /**
   * Setting the same scene again skips onHide and onShow, but it still makes the canvas current
   * and repaints.
   */
  private void switchScene(Callback scene) {
    if(this.scene != scene) {
      if(this.scene != null) {
        this.scene.onHide();
      }

      this.scene = scene;

      if(this.scene != null) {
        this.scene.onShow();
      }

      PlatformInfo.isStandardDevice();
    }

    if(Application.getInstance()._getDisplay().getCurrent() != this) {
      Application.getInstance()._getDisplay().setCurrent(this);
    }

    // hide repaints the whole canvas. It does not hide anything.
    this.hide();
  }

  public final Callback getListener() {
    return this.scene;
  }

  public final void hide() {
    this.repaintRegion(0, 0, this.getWidth(), this.getHeight());
  }

  /**
   * The new region replaces the dirty rectangle or is merged into it. The whole accumulated
   * rectangle is then requested, so nothing queued earlier is lost.
   */
  public final void repaintRegion(int x, int y, int width, int height) {
    if(this.repaintQueued) {
      this.dirtyRegion.union(x, y, width, height);
    }
    else {
      this.dirtyRegion.setBounds(x, y, width, height);
    }

    this.repaintQueued = true;
    this.repaint(this.dirtyRegion.left, this.dirtyRegion.top, this.dirtyRegion.width, this.dirtyRegion.height);
  }

  public final void flushRepaints() {
    this.serviceRepaints();
  }

  public final void paint(Graphics g) {
    // Cleared first, so repaints requested while the scene paints start a new dirty region.
    this.repaintQueued = false;

    if(this.repeatPending && this.overlayVisible) {
      if(this.overlayStyle == 3 || this.overlayStyle == 4) {
        g.setColor(164, 164, 164);
      }
      else {
        g.setColor(0, 0, 0);
      }

      g.fillRect(0, this.topInset, this.getWidth(), this.getHeight() - this.topInset - this.bottomInset);
    }
    else {
      Graphics graphics = g;

      if(this.backBuffer != null) {
        // The scene draws into the back buffer when one exists.
        g = this.backBuffer.getGraphics();
      }

      if(this.scene != null) {
        Graphics2 painter = new Graphics2(g);
        this.scene.paint(painter);
      }

      if(g != graphics) {
        // Anchor 20 is TOP | LEFT, so the buffer is copied to the screen with its corner at (0,
        // 0).
        graphics.drawImage(this.backBuffer, 0, 0, 20);
      }
    }
  }

  /**
   * The back buffer is recreated at the new size only if one was already in use. The scene is told
   * to lay itself out again, then the whole canvas is repainted.
   */
  public final void sizeChanged(int width, int height) {
    if(this.backBuffer != null) {
      this.backBuffer = Image.createImage(width, height);
    }

    if(this.scene != null) {
      this.scene.sizeChanged();
    }

    this.hide();
  }

  public final void keyPressed(int keyCode) {
    if(this.scene != null) {
      this.scene.keyPressed(keyCode);
    }

    // On nokia, each press also arms the repeat timer with a 500 ms first delay, 100 ms repeats
    // for 1000 ms, then 50 ms repeats.
    if(PlatformInfo.platform.indexOf("nokia") != -1) {
      this.keyRepeatTimer.start(keyCode, 500, 100, 1000, 50);
    }
  }

  /**
   * Native repeats are ignored on nokia, so they do not add to the timer's repeats.
   */
  public final void keyRepeated(int keyCode) {
    if(PlatformInfo.platform.indexOf("nokia") == -1 && this.scene != null) {
      this.scene.keyRepeated(keyCode);
    }
  }

  /**
   * On nokia, releasing a key only stops the timer, and the scene's keyReleased is not called.
   */
  public final void keyReleased(int keyCode) {
    if(PlatformInfo.platform.indexOf("nokia") != -1) {
      this.keyRepeatTimer.stop();
    }
    else if(this.scene != null) {
      this.scene.keyReleased(keyCode);
    }
  }

  public final void pointerPressed(int x, int y) {
    System.out.println(new StringBuffer().append("Pointer Pressed @").append(x).append(",").append(y).toString());
    if(this.scene != null) {
      this.scene.pointerPressed(x, y);
    }
  }

  public final void pointerDragged(int x, int y) {
    System.out.println(new StringBuffer().append("Pointer Dragged @").append(x).append(",").append(y).toString());
    if(this.scene != null) {
      this.scene.pointerDragged(x, y);
    }
  }

  public final void pointerReleased(int x, int y) {
    System.out.println(new StringBuffer().append("Pointer Released @").append(x).append(",").append(y).toString());
    if(this.scene != null) {
      this.scene.pointerReleased(x, y);
    }
  }

  /**
   * When the canvas returns to the screen, the scene is told and the whole canvas is repainted.
   */
  public final void showNotify() {
    if(this.scene != null) {
      this.scene.onShow();
    }

    this.hide();
  }

  public final void hideNotify() {
    if(this.scene != null) {
      this.scene.onHide();
    }

    // Stopping the timer keeps a key held while the canvas is hidden from repeating.
    this.keyRepeatTimer.stop();
  }
}
