import java.util.TimerTask;

/**
 * Timer task that ticks a screen.
 */
final class RefreshTask extends TimerTask {

	private MenuScreen dialog;

	public RefreshTask(MenuScreen parent, MenuScreen drawingArea) {
		this.dialog = drawingArea;
	}

    public final void run() {
    	dialog.tick();
    }
}
