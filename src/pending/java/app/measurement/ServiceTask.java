/*
 * Runs one of two EventHub actions chosen by mode. Mode 0 flushes pending work. Any other mode
 * schedules the hub's timer for 2000 ms, but only while the app is connected.
 */
package app.measurement;

public final class ServiceTask extends Task {
	  public final int mode;
public final EventHub owner;

public ServiceTask(EventHub owner,
		            TaskContext taskContext, int mode) {
	    super(taskContext);
	    this.mode = mode;
	  
	    this.owner = owner;
	  }

@Override
public final void execute() {
    switch (this.mode) {
    
    case 0: {
      EventHub hub = owner;
      hub.flushPending();
      
	    break;
	  }
    
    default: {
    	  EventHub hub = owner;

        // When the app is disconnected, nothing is scheduled.
        if (((AppMeasurementImpl) hub.app).isConnected()) {
            hub.timer.schedule(2000L);
          }
	    return;
    }
    }
    
	
  }
}
