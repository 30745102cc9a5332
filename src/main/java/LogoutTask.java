/**
 * Runnable whose run asks the app to repeat its notifications.
 */
final class LogoutTask implements Runnable {

  private Instango app;

  public LogoutTask(Instango owner, Instango app) {
    this.app = app;
  }

  public final void run() {
    app.repeatNotifications();
  }
}
