package org.obdelix.eksiengelplus.ops.runtime;

public final class R {
    private R() {}

    public static final class string {
        public static int kind_block = 2131689634;
        public static int kind_follow = 2131689635;
        public static int kind_mute = 2131689636;
        public static int kind_unblock = 2131689637;
        public static int kind_unfollow = 2131689638;
        public static int kind_unmute = 2131689639;
        public static int src_block_muted = 2131689929;
        public static int src_blocked_muted_titles = 2131689930;
        public static int src_date_based = 2131689931;
        public static int src_fav = 2131689932;
        public static int src_follow = 2131689933;
        public static int src_followees = 2131689934;
        public static int src_list = 2131689935;
        public static int src_migrate = 2131689936;
        public static int src_refresh = 2131689937;
        public static int src_single = 2131689938;
        public static int src_title = 2131689939;
        public static int src_undobanall = 2131689940;
        public static int src_unknown = 2131689941;
        public static int src_unmuteall = 2131689942;
        public static int src_with_kind = 2131689943;
        public static int src_with_target = 2131689944;

        private string() {}
    }
}
