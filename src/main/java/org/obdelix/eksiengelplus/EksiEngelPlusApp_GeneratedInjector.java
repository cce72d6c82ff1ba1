/*
 * Declares the hook the application component uses to inject EksiEngelPlusApp.
 */
package org.obdelix.eksiengelplus;

/**
 * Interface for injecting members in {@link EksiEngelPlusApp}.
 */
public interface EksiEngelPlusApp_GeneratedInjector {
  void injectEksiEngelPlusApp(EksiEngelPlusApp eksiEngelPlusApp);
}
