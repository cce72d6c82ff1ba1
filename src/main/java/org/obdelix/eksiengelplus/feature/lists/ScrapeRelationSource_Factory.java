/*
 * Supplies ScrapeRelationSource objects to Dagger: create stores a Provider of ScrapeClient, and
 * get asks that provider for a client and passes it to newInstance, the only place here that calls
 * the constructor.
 */
package org.obdelix.eksiengelplus.feature.lists;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.obdelix.eksiengelplus.eksi.client.ScrapeClient;

public final class ScrapeRelationSource_Factory implements Factory<ScrapeRelationSource> {
  private final Provider<ScrapeClient> scrapeProvider;

  private ScrapeRelationSource_Factory(Provider<ScrapeClient> scrapeProvider) {
    this.scrapeProvider = scrapeProvider;
  }

  @Override
  public ScrapeRelationSource get() {
    return newInstance(scrapeProvider.get());
  }

  public static ScrapeRelationSource_Factory create(Provider<ScrapeClient> scrapeProvider) {
    return new ScrapeRelationSource_Factory(scrapeProvider);
  }

  /**
   * Being static, this lets a caller that already holds a ScrapeClient build a source without a
   * factory or provider.
   */
  public static ScrapeRelationSource newInstance(ScrapeClient scrape) {
    return new ScrapeRelationSource(scrape);
  }
}
