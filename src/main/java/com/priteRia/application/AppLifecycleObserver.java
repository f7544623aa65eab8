/*
 * Logs foreground entry on ON_START, and on ON_STOP stops the SDK through SecurityFacade at once,
 * logging the two SDK exceptions instead of letting them propagate.
 */
package com.priteRia.application;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.priteRia.security.SecurityFacade;
import com.priteRia.security.common.NotActiveException;
import com.priteRia.security.common.SecurityRuntimeException;

public class AppLifecycleObserver implements LifecycleObserver {


  public static final String TAG = AppLifecycleObserver.class.getName();


  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onEnterForeground() {
    Log.d(TAG, "onEnterForeground");

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onEnterBackground() {

    Log.d(TAG, "onEnterBackground");
    try {
      SecurityFacade.stop();

    } catch (NotActiveException e1) {
      // Stopping an SDK that is not running lands here and is only logged as a warning.
      Log.w(TAG, e1);
    } catch (SecurityRuntimeException e2) {
      // NotActiveException extends SecurityRuntimeException, so it has to be caught first or the
      // code would not compile.
      Log.e(TAG, "Unknown BelteTra exception.", e2);
    }


  }

}
