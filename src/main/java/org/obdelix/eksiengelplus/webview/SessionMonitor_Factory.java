/*
 * Supplies SessionMonitor objects to Dagger, building a new one on every get call from a
 * ScrapeClient fetched through the held provider.
 */
package org.obdelix.eksiengelplus.webview;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.eksi.client.ScrapeClient;

public final class SessionMonitor_Factory implements Factory<SessionMonitor> {
  private final Provider<ScrapeClient> scrapeProvider;

  private SessionMonitor_Factory(Provider<ScrapeClient> scrapeProvider) {
    this.scrapeProvider = scrapeProvider;
  }

  @Override
  public SessionMonitor get() {
    // The provider is queried on each call, so whether monitors share one ScrapeClient depends on
    // that provider's scope.
    return newInstance(scrapeProvider.get());
  }

  public static SessionMonitor_Factory create(Provider<ScrapeClient> scrapeProvider) {
    return new SessionMonitor_Factory(scrapeProvider);
  }

  public static SessionMonitor newInstance(ScrapeClient scrape) {
    return new SessionMonitor(scrape);
  }
}
