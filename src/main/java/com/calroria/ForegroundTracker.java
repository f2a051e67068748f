/*
 * Counts started activities through lifecycle callbacks registered on the Application, to tell
 * whether any screen of the app is visible. The instance exists only after init, which
 * ImUiApplication calls in onCreate; before that getInstance returns null. The first start records
 * the current time, and the last stop clears the resumed flag and turns startTime into an elapsed
 * duration.
 */
package com.calroria;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
  private static ForegroundTracker instance;

  private Application application;
  private boolean resumed;

  /**
   * Number of activities between onStart and onStop; zero means no screen of the app is visible.
   */
  private int startedCount;
  private long startTime;

  private ForegroundTracker(Application application) {
    this.application = application;
    application.registerActivityLifecycleCallbacks(this);
  }

  public static ForegroundTracker getInstance() {
    return instance;
  }

  public static void init(Application application) {
    instance = new ForegroundTracker(application);
  }

  public boolean isResumed() {
    return resumed;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // Only a change from zero to one counts as entering the foreground. When one activity opens
    // another, the new one starts before the old one stops, so the count stays above zero.
    if (startedCount == 0) {
      startTime = System.currentTimeMillis();
    }
    
    startedCount++;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Set by any resume, but cleared only when the started count drops to zero, not on pause.
    resumed = true;
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
    startedCount--;
    
    if (startedCount == 0) {
      resumed = false;
      // startTime now holds how long the app stayed in the foreground
      startTime = System.currentTimeMillis() - startTime;
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}
