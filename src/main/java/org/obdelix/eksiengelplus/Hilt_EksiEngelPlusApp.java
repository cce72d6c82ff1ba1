/*
 * Hand-written Hilt base of EksiEngelPlusApp, in the shape Hilt's processor generates (that
 * processor is not run in this build). It owns the application component and injects the
 * application's fields before Application.onCreate runs.
 */
package org.obdelix.eksiengelplus;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of the {@code @HiltAndroidApp} application: builds the singleton component on first
 * use and injects {@link EksiEngelPlusApp} once, in {@link #onCreate()}.
 */
public abstract class Hilt_EksiEngelPlusApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerEksiEngelPlusApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_EksiEngelPlusApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      // Safe because EksiEngelPlusApp is the only subclass.
      ((EksiEngelPlusApp_GeneratedInjector) generatedComponent()).injectEksiEngelPlusApp(UnsafeCasts.<EksiEngelPlusApp>unsafeCast(this));
    }
  }
}
