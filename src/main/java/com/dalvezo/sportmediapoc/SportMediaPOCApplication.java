/*
 * Application subclass whose onCreate only defers to the framework's default startup.
 */
package com.dalvezo.sportmediapoc;

import android.app.Application;

public class SportMediaPOCApplication extends Application {
  private final static String TAG = "SportMediaPOCApplication";
  @Override
  public void onCreate() {
    super.onCreate();
  }
}
