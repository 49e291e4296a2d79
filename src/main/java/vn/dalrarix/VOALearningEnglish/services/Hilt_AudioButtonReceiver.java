/*
 * Wires dependency injection into the button receiver: the first broadcast takes the component
 * from the context, injects this instance as an AudioButtonReceiver, and only then passes the
 * broadcast to the parent receiver.
 */
package vn.dalrarix.VOALearningEnglish.services;

import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import vn.dalrarix.sdk.services.INNLBroadcastReceiver;

public abstract class Hilt_AudioButtonReceiver extends INNLBroadcastReceiver {
  private final Object lock = new Object();
  /**
   * Volatile, so a thread that skips the lock still sees true once another thread has set it; it
   * is checked both before and inside the lock.
   */
  private volatile boolean injected = false;

  // Injects the receiver's dependencies once, on the first broadcast it gets.
  protected void inject(Context context) {
    if (!injected) {
      synchronized (lock) {
        if (!injected) {
          AudioButtonReceiverInjector injector = (AudioButtonReceiverInjector) BroadcastReceiverComponentManager.generatedComponent(context);
          injector.injectReceiver(UnsafeCasts.<AudioButtonReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Runs before super.onReceive so injected members are set before the parent handles the
    // intent.
    inject(context);
    super.onReceive(context, intent);
  }
}
