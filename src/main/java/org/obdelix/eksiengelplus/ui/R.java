package org.obdelix.eksiengelplus.ui;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int eksi_refresh_spinner = 2131034206;
    }
}
