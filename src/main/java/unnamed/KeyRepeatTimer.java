/*
 * Produces key repeats on a timer. ScreenProvider schedules it every 50 ms. start arms it with a
 * key and its delays, and stop disarms it by setting nextFire to 0. When a tick passes nextFire,
 * run posts one keyRepeated to the current scene on the display's event thread, then sets the next
 * time. The gap is repeatDelay while inside the burst window and idleDelay after it. With
 * ScreenProvider's start(key, 500, 100, 1000, 50), the first repeat comes about 500 ms after the
 * press, then one every 100 ms until 1500 ms, then one every 50 ms, each rounded up to the 50 ms
 * tick.
 */
package unnamed;

import com.zalvira.gui.Application;

import java.util.TimerTask;

public final class KeyRepeatTimer extends TimerTask {
  public int keyCode;
  public long nextFire;
  public int repeatDelay;
  /**
   * Keeps at most one dispatch queued, so a slow event thread does not build up a backlog of
   * repeats.
   */
  public boolean dispatchPending;
  public long burstEnd;
  public int idleDelay;
  private final ScreenProvider owner;

  KeyRepeatTimer(ScreenProvider owner) {
    this.owner = owner;
    this.keyCode = 0;
    this.nextFire = 0;
    this.repeatDelay = 0;
    this.idleDelay = 0;
    this.dispatchPending = false;
    this.burstEnd = 0;
  }

  public final void start(int keyCode, int initialDelay, int repeatDelay, int burstDelay, int idleDelay) {
    this.keyCode = keyCode;
    this.nextFire = System.currentTimeMillis() + initialDelay;
    this.repeatDelay = repeatDelay;
    this.idleDelay = idleDelay;
    this.burstEnd = System.currentTimeMillis() + initialDelay + burstDelay;
  }

  public final void stop() {
    this.keyCode = 0;
    this.nextFire = 0;
    this.repeatDelay = 0;
    this.idleDelay = 0;
  }

  public final void run() {
    try {
      long now = System.currentTimeMillis();

      // A nextFire of 0 means the timer is disarmed. Otherwise the task waits until the time has
      // passed.
      if(this.nextFire == 0 || now <= this.nextFire) {
        return;
      }

      if(this.dispatchPending == false) {
        this.dispatchPending = true;
        // callSerially runs the key event on the display event thread rather than on the timer
        // thread.
        Application.getInstance()._getDisplay().callSerially(new Runnable() {
          private final KeyRepeatTimer timer;

          {
            this.timer = KeyRepeatTimer.this;
          }

          public final void run() {
            // Cleared before the event is delivered, so the next tick can queue another one.
            this.timer.dispatchPending = false;

            // The scene is read when the event runs, so a repeat is dropped if there is no scene
            // at that point.
            if(this.timer.owner.getListener() != null) {
              this.timer.owner.getListener().keyRepeated(this.timer.keyCode);
            }
          }
        });
      }

      // burstEnd is measured from the press, so the delay switches to idleDelay once initialDelay
      // + burstDelay has passed.
      if(now <= this.burstEnd) {
        this.nextFire = System.currentTimeMillis() + this.repeatDelay;
      }
      else {
        this.nextFire = System.currentTimeMillis() + this.idleDelay;
      }
    }
    catch(Throwable e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }
}
