/*
 * Holds the main-thread timing helpers. The constructor creates a repeating task, a dispatcher and
 * a SessionStats timer that owns a TimerRunnable. ensureHandler lazily creates a Handler bound to
 * the main looper.
 */
package app.measurement;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.internal.measurement.n4_2;

import e2.SessionStats;

public final class MainThreadTimer extends BaseComponentProvider {
	public Handler handler;
    public final n4_2 dispatcher;
    public boolean firstRun;
  public final RepeatingTask ticker;
  public final SessionStats timer;
  
  
  public MainThreadTimer(AppMeasurementImpl app) {
	    super(app);
	    this.firstRun = true;
	    this.ticker = new RepeatingTask(this, 5);
	    
	    SessionStats ss  = new SessionStats();
 
	    ss.owner = this;
	    ss.runnable = new TimerRunnable(ss, (AppMeasurementImpl) this.app, 0);
	    
	    ((AppMeasurementImpl) this.app).clock.getClass();
		// Timing uses elapsedRealtime, which keeps counting during deep sleep and is unaffected by
		// wall-clock changes.
		ss.startElapsed = SystemClock.elapsedRealtime();
		// Setting the last time equal to the start means measured elapsed time begins at zero.
		ss.lastElapsed = ss.startElapsed; 
		
		this.timer = ss;
		
	    
	    
	    this.dispatcher = new n4_2(this);
	  }

  @Override
  public final boolean isAsync() {
    return false;
  }

  public final void ensureHandler() {
	  
	  // The thread check runs before the handler is created. After that the handler is built once
	  // and reused on later calls.
	  this.checkThread();
	    if (this.handler == null)
	      this.handler = new Handler(Looper.getMainLooper());

  }
}
