/*
 * Provides a RelationClient by passing an OkHttpClient and a BaseUrlHolder to
 * NetworkModule.INSTANCE.relationClient. Every get() resolves both providers again, the HTTP
 * client first, so the new client sees whatever those providers return at that moment; this
 * factory caches nothing. A null result from the module method becomes a NullPointerException
 * rather than being returned.
 */
package org.obdelix.eksiengelplus.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import org.obdelix.eksiengelplus.eksi.client.RelationClient;

public final class NetworkModule_RelationClientFactory implements Factory<RelationClient> {
  private final Provider<OkHttpClient> httpProvider;

  private final Provider<BaseUrlHolder> baseProvider;

  private NetworkModule_RelationClientFactory(Provider<OkHttpClient> httpProvider,
      Provider<BaseUrlHolder> baseProvider) {
    this.httpProvider = httpProvider;
    this.baseProvider = baseProvider;
  }

  @Override
  public RelationClient get() {
    return relationClient(httpProvider.get(), baseProvider.get());
  }

  public static NetworkModule_RelationClientFactory create(Provider<OkHttpClient> httpProvider,
      Provider<BaseUrlHolder> baseProvider) {
    return new NetworkModule_RelationClientFactory(httpProvider, baseProvider);
  }

  public static RelationClient relationClient(OkHttpClient http, BaseUrlHolder base) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.relationClient(http, base));
  }
}
