/*
 * Timer task that, once its armed deadline passes, queues one PendingRunnable on the display
 * thread and moves the deadline forward by period. A deadline of 0 leaves it idle, and pending
 * stops further queuing until it is cleared.
 */
import java.util.TimerTask;

public final class IdleTask extends TimerTask {
  final DisplayManager owner;
  
  int key;
  long deadline;
  int period;
  boolean pending;
  
  public IdleTask(DisplayManager aowner) {
    super();
    owner = aowner;
    
    
    key = 0;
    deadline = 0;
    period = 0;
 

    pending = false;
  }
  
  /**
   * Disarms the task, but pending is left as it is.
   */
  public final void reset() {
	  key = 0;
	  deadline = 0;
	  period = 0;
  }  
  

  
  public final void run() {
    if(deadline != 0 && 
       System.currentTimeMillis() > deadline) { 
    	
      if(!pending)
      {
        pending = true;
        MenuScreen.display.callSerially(new PendingRunnable(this));
      }      
      
      deadline = System.currentTimeMillis() + period;
    }
  }
}
