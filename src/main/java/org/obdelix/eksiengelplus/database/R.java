package org.obdelix.eksiengelplus.database;

public final class R {
    private R() {}
}
