package org.obdelix.eksiengelplus.webview;

public final class R {
    private R() {}
}
