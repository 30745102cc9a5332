/*
 * Timer task that, on each run, swaps the owning RosterScreen's displayMode between 1 and 2,
 * leaves any other mode unchanged, then calls refreshStatus.
 */
import java.util.TimerTask;

final class BlinkTask
extends TimerTask {
    private RosterScreen owner;

    BlinkTask(RosterScreen screen) {
        this.owner = screen;
    }

    @Override
    public final void run() {
        if (this.owner.displayMode == 1) {
            this.owner.displayMode = 2;
        } else if (this.owner.displayMode == 2) {
            this.owner.displayMode = 1;
        }
        this.owner.refreshStatus();
    }
}
