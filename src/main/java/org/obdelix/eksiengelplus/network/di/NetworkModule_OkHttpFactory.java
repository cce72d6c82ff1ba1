/*
 * Provides the OkHttpClient. get() resolves a Context and then the WebViewCookieJar from their
 * providers and passes both to NetworkModule.INSTANCE.okHttp, so the client is built around that
 * cookie jar. The static okHttp method does the same for callers that already hold both values. It
 * rejects a null client with a NullPointerException.
 */
package org.obdelix.eksiengelplus.network.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import org.obdelix.eksiengelplus.network.WebViewCookieJar;

public final class NetworkModule_OkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<Context> contextProvider;

  private final Provider<WebViewCookieJar> jarProvider;

  private NetworkModule_OkHttpFactory(Provider<Context> contextProvider,
      Provider<WebViewCookieJar> jarProvider) {
    this.contextProvider = contextProvider;
    this.jarProvider = jarProvider;
  }

  @Override
  public OkHttpClient get() {
    return okHttp(contextProvider.get(), jarProvider.get());
  }

  public static NetworkModule_OkHttpFactory create(Provider<Context> contextProvider,
      Provider<WebViewCookieJar> jarProvider) {
    return new NetworkModule_OkHttpFactory(contextProvider, jarProvider);
  }

  public static OkHttpClient okHttp(Context context, WebViewCookieJar jar) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.okHttp(context, jar));
  }
}
