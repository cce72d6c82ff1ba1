package org.obdelix.eksiengelplus.feature.lists;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int action_block = 2131034139;

        public static int action_follow = 2131034140;

        public static int action_mute = 2131034141;

        public static int eksi_accent = 2131034204;

        public static int eksi_on_accent = 2131034205;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_card = 2131165305;
    }

    public static final class id {
        private id() {}

        public static int authorClear = 2131230801;

        public static int authorCount = 2131230802;

        public static int authorImport = 2131230803;

        public static int authorRun = 2131230804;

        public static int authorSave = 2131230805;

        public static int authorSpinner = 2131230806;

        public static int authorSummary = 2131230807;

        public static int authorText = 2131230808;

        public static int dateBulkAction = 2131230857;

        public static int dateBulkCriteria = 2131230858;

        public static int dateBulkDate = 2131230859;

        public static int dateBulkDaysRow = 2131230860;

        public static int dateBulkSource = 2131230861;

        public static int dateBulkUnit = 2131230862;

        public static int dateBulkValue = 2131230863;

        public static int listsNotice = 2131230976;

        public static int listsRefresh = 2131230977;

        public static int openAuthorList = 2131231057;

        public static int openBulk = 2131231058;

        public static int openOperations = 2131231059;

        public static int opsFinished = 2131231075;

        public static int opsFinishedEmpty = 2131231076;

        public static int opsQueued = 2131231077;

        public static int opsQueuedEmpty = 2131231078;

        public static int opsRefresh = 2131231079;

        public static int opsRemote = 2131231080;

        public static int opsRemoteHeader = 2131231081;

        public static int opsRunning = 2131231082;

        public static int opsRunningEmpty = 2131231083;

        public static int opsSummary = 2131231084;

        public static int rowBlocked = 2131231119;

        public static int rowCount = 2131231120;

        public static int rowFollowed = 2131231121;

        public static int rowFreshness = 2131231122;

        public static int rowMenu = 2131231123;

        public static int rowMuted = 2131231124;

        public static int rowPartial = 2131231125;

        public static int rowSpinner = 2131231126;

        public static int rowTitle = 2131231127;

        public static int rowTitleBanned = 2131231128;

        public static int runBlock = 2131231139;

        public static int runFollow = 2131231140;

        public static int runMute = 2131231141;

        public static int runUnblock = 2131231142;

        public static int runUnblockFollow = 2131231143;

        public static int runUnfollow = 2131231144;

        public static int runUnmute = 2131231145;

        public static int runUnmuteFollow = 2131231146;
    }

    public static final class layout {
        private layout() {}

        public static int activity_author_list = 2131427356;

        public static int activity_lists = 2131427360;

        public static int activity_operations = 2131427361;

        public static int dialog_date_bulk = 2131427380;

        public static int dialog_run_actions = 2131427381;

        public static int view_list_row = 2131427446;
    }

    public static final class plurals {
        private plurals() {}

        public static int author_list_count = 2131623936;

        public static int lists_user_count = 2131623937;
    }

    public static final class string {
        private string() {}

        public static int author_list_cancel = 2131689501;

        public static int author_list_clear = 2131689502;

        public static int author_list_cleared = 2131689503;

        public static int author_list_empty = 2131689504;

        public static int author_list_enqueued = 2131689505;

        public static int author_list_failed = 2131689506;

        public static int author_list_group_block = 2131689507;

        public static int author_list_group_combined = 2131689508;

        public static int author_list_group_follow = 2131689509;

        public static int author_list_group_mute = 2131689510;

        public static int author_list_hint = 2131689511;

        public static int author_list_import = 2131689512;

        public static int author_list_imported = 2131689513;

        public static int author_list_imported_duplicates = 2131689514;

        public static int author_list_mode_block = 2131689515;

        public static int author_list_mode_follow = 2131689516;

        public static int author_list_mode_mute = 2131689517;

        public static int author_list_mode_unblock = 2131689518;

        public static int author_list_mode_unblock_follow = 2131689519;

        public static int author_list_mode_unfollow = 2131689520;

        public static int author_list_mode_unmute = 2131689521;

        public static int author_list_mode_unmute_follow = 2131689522;

        public static int author_list_open = 2131689523;

        public static int author_list_run = 2131689524;

        public static int author_list_save = 2131689525;

        public static int author_list_summary = 2131689526;

        public static int author_list_title = 2131689527;

        public static int bulk_act_engel_kaldir = 2131689534;

        public static int bulk_act_engel_kaldir_takip = 2131689535;

        public static int bulk_act_engelle = 2131689536;

        public static int bulk_act_sessizden_cikar = 2131689537;

        public static int bulk_act_sessizden_cikar_takip = 2131689538;

        public static int bulk_act_sessize_al = 2131689539;

        public static int bulk_act_takip_et = 2131689540;

        public static int bulk_act_takipten_cikar = 2131689541;

        public static int bulk_block_muted = 2131689542;

        public static int bulk_block_titles = 2131689543;

        public static int bulk_crit_after = 2131689544;

        public static int bulk_crit_before = 2131689545;

        public static int bulk_crit_newer = 2131689546;

        public static int bulk_crit_older = 2131689547;

        public static int bulk_date_action = 2131689548;

        public static int bulk_date_based = 2131689549;

        public static int bulk_date_criteria = 2131689550;

        public static int bulk_date_date = 2131689551;

        public static int bulk_date_needs_author_list = 2131689552;

        public static int bulk_date_needs_filter = 2131689553;

        public static int bulk_date_pick_date = 2131689554;

        public static int bulk_date_source = 2131689555;

        public static int bulk_date_start = 2131689556;

        public static int bulk_date_title = 2131689557;

        public static int bulk_date_value = 2131689558;

        public static int bulk_group_date = 2131689559;

        public static int bulk_group_relations = 2131689560;

        public static int bulk_group_titles = 2131689561;

        public static int bulk_hint = 2131689562;

        public static int bulk_migrate = 2131689563;

        public static int bulk_needs_filter = 2131689564;

        public static int bulk_open = 2131689565;

        public static int bulk_src_author_list = 2131689566;

        public static int bulk_src_blocked = 2131689567;

        public static int bulk_src_muted = 2131689568;

        public static int bulk_title = 2131689569;

        public static int bulk_unblock_titles = 2131689570;

        public static int bulk_undoban_all = 2131689571;

        public static int bulk_unit_days = 2131689572;

        public static int bulk_unit_months = 2131689573;

        public static int bulk_unit_years = 2131689574;

        public static int bulk_unmute_all = 2131689575;

        public static int lists_blocked = 2131689640;

        public static int lists_export = 2131689641;

        public static int lists_export_failed = 2131689642;

        public static int lists_exported = 2131689643;

        public static int lists_exporting = 2131689644;

        public static int lists_followed = 2131689645;

        public static int lists_muted = 2131689646;

        public static int lists_never_refreshed = 2131689647;

        public static int lists_open_author_list = 2131689648;

        public static int lists_operation_running = 2131689649;

        public static int lists_partial_badge = 2131689650;

        public static int lists_refresh = 2131689651;

        public static int lists_run = 2131689652;

        public static int lists_run_block_muted = 2131689653;

        public static int lists_run_migrate = 2131689654;

        public static int lists_run_started = 2131689655;

        public static int lists_run_title = 2131689656;

        public static int lists_run_titles = 2131689657;

        public static int lists_run_unblock_all = 2131689658;

        public static int lists_run_unmute_all = 2131689659;

        public static int lists_stop = 2131689660;

        public static int lists_sync_progress = 2131689661;

        public static int lists_sync_queued = 2131689662;

        public static int lists_syncing = 2131689663;

        public static int lists_title = 2131689664;

        public static int lists_title_banned = 2131689665;

        public static int lists_unknown_error = 2131689666;

        public static int ops_clear_pending = 2131689773;

        public static int ops_collecting = 2131689774;

        public static int ops_finished = 2131689775;

        public static int ops_none = 2131689776;

        public static int ops_open = 2131689777;

        public static int ops_open_source = 2131689778;

        public static int ops_open_unavailable = 2131689779;

        public static int ops_pause = 2131689780;

        public static int ops_pending = 2131689781;

        public static int ops_progress = 2131689782;

        public static int ops_queued = 2131689783;

        public static int ops_rate_wait = 2131689784;

        public static int ops_remote = 2131689785;

        public static int ops_remote_busy = 2131689786;

        public static int ops_remote_cancel = 2131689787;

        public static int ops_remote_cancel_requested = 2131689788;

        public static int ops_remote_cancel_sent = 2131689789;

        public static int ops_remote_failed = 2131689790;

        public static int ops_remote_queued = 2131689791;

        public static int ops_remote_running = 2131689792;

        public static int ops_remote_take_over = 2131689793;

        public static int ops_remote_taken_over = 2131689794;

        public static int ops_remove = 2131689795;

        public static int ops_resume = 2131689796;

        public static int ops_retry = 2131689797;

        public static int ops_retry_queued = 2131689798;

        public static int ops_running = 2131689799;

        public static int ops_show = 2131689800;

        public static int ops_stop = 2131689801;

        public static int ops_stop_forced = 2131689802;

        public static int ops_summary_busy = 2131689803;

        public static int ops_summary_idle = 2131689804;

        public static int ops_title = 2131689805;

        public static int section_lists = 2131689819;

        public static int section_other = 2131689820;

        public static int state_interrupted = 2131689945;

        public static int state_paused = 2131689946;

        public static int state_paused_auth = 2131689947;

        public static int state_paused_budget = 2131689948;

        public static int state_paused_network = 2131689949;

        public static int state_pausing = 2131689950;

        public static int state_running = 2131689951;

        public static int state_stopping = 2131689952;
    }

    public static final class style {
        private style() {}

        public static int EksiEngel_Card = 2131755298;

        public static int EksiEngel_CardHint = 2131755299;

        public static int EksiEngel_CardTitle = 2131755300;

        public static int Widget_EksiEngel_Button = 2131755839;

        public static int Widget_EksiEngel_Button_Compact = 2131755840;

        public static int Widget_EksiEngel_Button_Primary = 2131755841;
    }
}
