/*
 * Provides a ScrapeClient built by NetworkModule.INSTANCE.scrapeClient from an OkHttpClient and a
 * BaseUrlHolder. Each get() asks the HTTP provider first and then the base URL provider, with no
 * caching in this class. create only keeps the providers. The static scrapeClient method throws a
 * NullPointerException if the module returns null.
 */
package org.obdelix.eksiengelplus.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import org.obdelix.eksiengelplus.eksi.client.ScrapeClient;

public final class NetworkModule_ScrapeClientFactory implements Factory<ScrapeClient> {
  private final Provider<OkHttpClient> httpProvider;

  private final Provider<BaseUrlHolder> baseProvider;

  private NetworkModule_ScrapeClientFactory(Provider<OkHttpClient> httpProvider,
      Provider<BaseUrlHolder> baseProvider) {
    this.httpProvider = httpProvider;
    this.baseProvider = baseProvider;
  }

  @Override
  public ScrapeClient get() {
    return scrapeClient(httpProvider.get(), baseProvider.get());
  }

  public static NetworkModule_ScrapeClientFactory create(Provider<OkHttpClient> httpProvider,
      Provider<BaseUrlHolder> baseProvider) {
    return new NetworkModule_ScrapeClientFactory(httpProvider, baseProvider);
  }

  public static ScrapeClient scrapeClient(OkHttpClient http, BaseUrlHolder base) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.scrapeClient(http, base));
  }
}
