/*
 * Hand-written Hilt base of OperationCommandReceiver, in the shape Hilt's processor generates
 * (that processor is not run in this build). Its onReceive injects the receiver once from the
 * application component; the subclass calls super.onReceive first, which Hilt's Gradle plugin
 * would otherwise add.
 */
package org.obdelix.eksiengelplus.ops.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of the {@code @AndroidEntryPoint} receiver {@link OperationCommandReceiver}.
 */
public abstract class Hilt_OperationCommandReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((OperationCommandReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectOperationCommandReceiver(UnsafeCasts.<OperationCommandReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }
}
