/*
 * Provides the WebViewCookieJar from NetworkModule.INSTANCE.cookieJar, which takes no inputs.
 * create always returns the one factory that InstanceHolder builds lazily.
 */
package org.obdelix.eksiengelplus.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.obdelix.eksiengelplus.network.WebViewCookieJar;

public final class NetworkModule_CookieJarFactory implements Factory<WebViewCookieJar> {
  @Override
  public WebViewCookieJar get() {
    return cookieJar();
  }

  public static NetworkModule_CookieJarFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WebViewCookieJar cookieJar() {
    // A null from the module method raises a NullPointerException here instead of being returned.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.cookieJar());
  }

  private static final class InstanceHolder {
    static final NetworkModule_CookieJarFactory INSTANCE = new NetworkModule_CookieJarFactory();
  }
}
