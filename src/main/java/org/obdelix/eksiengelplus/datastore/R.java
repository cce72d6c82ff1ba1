package org.obdelix.eksiengelplus.datastore;

public final class R {
    private R() {}
}
