package org.obdelix.eksiengelplus.feature.settings;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int help_card = 2131034211;

        public static int help_green = 2131034212;

        public static int help_green_dark = 2131034213;

        public static int help_note_bg = 2131034214;

        public static int help_text = 2131034215;

        public static int help_text_muted = 2131034216;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_help_card = 2131165306;

        public static int bg_help_note = 2131165307;

        public static int bg_help_page = 2131165308;
    }

    public static final class id {
        private id() {}

        public static int aboutContact = 2131230734;

        public static int aboutPrivacy = 2131230735;

        public static int aboutVersion = 2131230736;

        public static int aboutWebsite = 2131230737;

        public static int cacheStats = 2131230821;

        public static int cardBody = 2131230823;

        public static int cardNote = 2131230824;

        public static int cardTitle = 2131230825;

        public static int clearCache = 2131230837;

        public static int clearData = 2131230838;

        public static int dbStats = 2131230865;

        public static int helpCards = 2131230936;

        public static int historyDelete = 2131230940;

        public static int historyDevices = 2131230941;

        public static int historyDevicesRefresh = 2131230942;

        public static int historyPairClaim = 2131230943;

        public static int historyPairStart = 2131230944;

        public static int historyPairState = 2131230945;

        public static int historyStatus = 2131230946;

        public static int notesBody = 2131231049;

        public static int notesDismiss = 2131231050;

        public static int notesVersion = 2131231051;

        public static int openReleaseNotes = 2131231060;

        public static int ruleCriteria = 2131231130;

        public static int ruleDate = 2131231131;

        public static int ruleDays = 2131231132;

        public static int ruleDelete = 2131231133;

        public static int ruleEnabled = 2131231134;

        public static int rulesAdd = 2131231135;

        public static int rulesEmpty = 2131231136;

        public static int rulesList = 2131231137;

        public static int rulesSection = 2131231138;

        public static int switchAnalysis = 2131231204;

        public static int switchAppPromo = 2131231205;

        public static int switchBlockAds = 2131231206;

        public static int switchDateFilter = 2131231207;

        public static int switchMute = 2131231208;

        public static int switchNoobBan = 2131231209;

        public static int switchOnlyRequired = 2131231210;

        public static int switchPremiumIcons = 2131231211;

        public static int switchProtectFollowed = 2131231212;

        public static int switchSendData = 2131231213;

        public static int switchSendLog = 2131231214;

        public static int switchSyncHistory = 2131231215;

        public static int switchTitleBan = 2131231216;
    }

    public static final class layout {
        private layout() {}

        public static int activity_help = 2131427359;

        public static int activity_release_notes = 2131427362;

        public static int activity_settings = 2131427363;

        public static int view_help_card = 2131427445;

        public static int view_rule_row = 2131427447;
    }

    public static final class string {
        private string() {}

        public static int help_author_list_body = 2131689613;

        public static int help_author_list_title = 2131689614;

        public static int help_browsing_body = 2131689615;

        public static int help_browsing_title = 2131689616;

        public static int help_date_filter_body = 2131689617;

        public static int help_date_filter_note = 2131689618;

        public static int help_date_filter_title = 2131689619;

        public static int help_lists_body = 2131689620;

        public static int help_lists_title = 2131689621;

        public static int help_operations_body = 2131689622;

        public static int help_operations_note = 2131689623;

        public static int help_operations_title = 2131689624;

        public static int help_pairing_body = 2131689625;

        public static int help_pairing_note = 2131689626;

        public static int help_pairing_title = 2131689627;

        public static int help_storage_body = 2131689628;

        public static int help_storage_title = 2131689629;

        public static int help_title = 2131689630;

        public static int notes_dismiss = 2131689767;

        public static int notes_title = 2131689768;

        public static int notes_version = 2131689769;

        public static int settings_about_body = 2131689821;

        public static int settings_about_contact = 2131689822;

        public static int settings_about_contact_subject = 2131689823;

        public static int settings_about_no_app = 2131689824;

        public static int settings_about_privacy = 2131689825;

        public static int settings_about_version = 2131689826;

        public static int settings_about_website = 2131689827;

        public static int settings_analysis = 2131689828;

        public static int settings_analysis_hint = 2131689829;

        public static int settings_app_promo = 2131689830;

        public static int settings_block_ads = 2131689831;

        public static int settings_block_ads_hint = 2131689832;

        public static int settings_cache_cleared = 2131689833;

        public static int settings_cache_stats = 2131689834;

        public static int settings_cancel = 2131689835;

        public static int settings_clear_cache = 2131689836;

        public static int settings_clear_data = 2131689837;

        public static int settings_clear_data_body = 2131689838;

        public static int settings_clear_data_cancel = 2131689839;

        public static int settings_clear_data_confirm = 2131689840;

        public static int settings_clear_data_title = 2131689841;

        public static int settings_clear_refused = 2131689842;

        public static int settings_criteria_after = 2131689843;

        public static int settings_criteria_before = 2131689844;

        public static int settings_criteria_newer = 2131689845;

        public static int settings_criteria_older = 2131689846;

        public static int settings_data_cleared = 2131689847;

        public static int settings_date_filter = 2131689848;

        public static int settings_date_filter_hint = 2131689849;

        public static int settings_db_stats = 2131689850;

        public static int settings_device_android = 2131689851;

        public static int settings_device_current = 2131689852;

        public static int settings_device_extension = 2131689853;

        public static int settings_device_remove = 2131689854;

        public static int settings_device_remove_body = 2131689855;

        public static int settings_device_remove_self = 2131689856;

        public static int settings_device_remove_self_body = 2131689857;

        public static int settings_device_removed = 2131689858;

        public static int settings_device_row = 2131689859;

        public static int settings_devices_failed = 2131689860;

        public static int settings_devices_none = 2131689861;

        public static int settings_devices_refresh = 2131689862;

        public static int settings_devices_title = 2131689863;

        public static int settings_group_about = 2131689864;

        public static int settings_group_action = 2131689865;

        public static int settings_group_appearance = 2131689866;

        public static int settings_group_filter = 2131689867;

        public static int settings_group_help = 2131689868;

        public static int settings_group_scope = 2131689869;

        public static int settings_group_storage = 2131689870;

        public static int settings_group_telemetry = 2131689871;

        public static int settings_history_delete = 2131689872;

        public static int settings_history_delete_body = 2131689873;

        public static int settings_history_delete_confirm = 2131689874;

        public static int settings_history_delete_title = 2131689875;

        public static int settings_history_deleted = 2131689876;

        public static int settings_history_failed = 2131689877;

        public static int settings_history_never = 2131689878;

        public static int settings_history_off = 2131689879;

        public static int settings_history_status = 2131689880;

        public static int settings_history_waiting = 2131689881;

        public static int settings_mute = 2131689882;

        public static int settings_mute_hint = 2131689883;

        public static int settings_noob_ban = 2131689884;

        public static int settings_noob_hint = 2131689885;

        public static int settings_only_required = 2131689886;

        public static int settings_only_required_hint = 2131689887;

        public static int settings_open_release_notes = 2131689888;

        public static int settings_pair_approve = 2131689889;

        public static int settings_pair_approved = 2131689890;

        public static int settings_pair_claim = 2131689891;

        public static int settings_pair_claim_body = 2131689892;

        public static int settings_pair_claim_hint = 2131689893;

        public static int settings_pair_claim_ok = 2131689894;

        public static int settings_pair_claim_title = 2131689895;

        public static int settings_pair_close = 2131689896;

        public static int settings_pair_code = 2131689897;

        public static int settings_pair_denied_here = 2131689898;

        public static int settings_pair_deny = 2131689899;

        public static int settings_pair_done = 2131689900;

        public static int settings_pair_expired = 2131689901;

        public static int settings_pair_failed = 2131689902;

        public static int settings_pair_hint = 2131689903;

        public static int settings_pair_refused = 2131689904;

        public static int settings_pair_request = 2131689905;

        public static int settings_pair_request_android = 2131689906;

        public static int settings_pair_request_extension = 2131689907;

        public static int settings_pair_stale = 2131689908;

        public static int settings_pair_start = 2131689909;

        public static int settings_pair_waiting = 2131689910;

        public static int settings_premium_icons = 2131689911;

        public static int settings_protect_followed = 2131689912;

        public static int settings_protect_hint = 2131689913;

        public static int settings_rule_days = 2131689914;

        public static int settings_rule_delete = 2131689915;

        public static int settings_rule_pick_date = 2131689916;

        public static int settings_rules_add = 2131689917;

        public static int settings_rules_empty = 2131689918;

        public static int settings_send_data = 2131689919;

        public static int settings_send_log = 2131689920;

        public static int settings_storage_loading = 2131689921;

        public static int settings_sync_history = 2131689922;

        public static int settings_sync_history_hint = 2131689923;

        public static int settings_title = 2131689924;

        public static int settings_title_ban = 2131689925;

        public static int settings_title_hint = 2131689926;
    }
}
