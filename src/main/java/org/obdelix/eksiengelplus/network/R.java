package org.obdelix.eksiengelplus.network;

public final class R {
    private R() {}
}
