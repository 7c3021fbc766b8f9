/*
 * Counts how many activities are created, started and resumed, and tells one listener when the
 * whole app goes from none to some or back. Each count rises at once on the matching onActivity
 * call but falls only after a 2000 ms delay, so switching between screens is not reported as the
 * app pausing or stopping. Creation is counted but never reported; only a count falling to zero
 * reports destruction.
 */
package no.peldero.core.nyheter.core;

import android.os.Handler;

@Deprecated
public class AppTracker {
  private static final long TIMEOUT = 2000;
  private static final String TAG = AppTracker.class.getSimpleName();
  private static AppTracker instance;

  public interface AppTrackerListener{
    void onAppStopped();
    void onAppStarted();
    void onAppResumed();
    void onAppPaused();
    void onAppDestroyed();
  }

  /**
   * Index 0 counts created activities, 1 started and 2 resumed. For example, if screen A pauses
   * and B resumes within 2 s, the resumed count goes from 1 to 2 with no callback and drops back
   * to 1 after the delay, so onAppPaused never fires.
   */
  private int[] mActivitiesStates = new int[]{0,0,0};

  private AppTrackerListener mAppTrackerListener;

  public static synchronized AppTracker getInstance() {
    if (instance == null){
      instance = new AppTracker();
    }
    return instance;
  }

  private AppTracker(){

  }

  public void onActivityCreate(){
    mActivitiesStates[0]++;
  }

  public void onActivityDestroy(){
    // new Handler() binds to the calling thread's Looper, so the three delayed methods must be
    // called on a thread that has one, normally the main thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        mActivitiesStates[0]--;
        if (mActivitiesStates[0] == 0 && mAppTrackerListener != null){
          mAppTrackerListener.onAppDestroyed();
        }
      }
    }, TIMEOUT);
  }

  public void onActivityStart(){
    if (mActivitiesStates[1] == 0 && mAppTrackerListener != null){
      mAppTrackerListener.onAppStarted();
    }
    mActivitiesStates[1]++;
  }

  public void onActivityStop(){
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        mActivitiesStates[1]--;
        if (mActivitiesStates[1] == 0 && mAppTrackerListener != null){
          mAppTrackerListener.onAppStopped();
        }
      }
    }, TIMEOUT);
  }

  public void onActivityResume(){
    if (mActivitiesStates[2] == 0 && mAppTrackerListener != null){
      mAppTrackerListener.onAppResumed();
    }
    mActivitiesStates[2]++;
  }

  public void onActivityPause(){
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        mActivitiesStates[2]--;
        if (mActivitiesStates[2] == 0 && mAppTrackerListener != null){
          mAppTrackerListener.onAppPaused();
        }
      }
    }, TIMEOUT);
  }

  public void setAppTrackerListener(AppTrackerListener appTrackerListener) {
    this.mAppTrackerListener = appTrackerListener;
  }
}
