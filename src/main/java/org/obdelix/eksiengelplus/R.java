package org.obdelix.eksiengelplus;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f05006b;
    }
    public static final class id {
        private id() {}
        public static int gateCheck = 0x7f0800ca;
        public static int gateClose = 0x7f0800cb;
        public static int gateMessage = 0x7f0800cc;
        public static int gateStatus = 0x7f0800cd;
        public static int gateTitle = 0x7f0800ce;
        public static int gateUpdate = 0x7f0800cf;
        public static int helpEntry = 0x7f0800d9;
        public static int listsEntry = 0x7f0800ff;
        public static int loadingCover = 0x7f080102;
        public static int resumeBar = 0x7f080185;
        public static int resumeCancel = 0x7f080186;
        public static int resumeResume = 0x7f080187;
        public static int resumeText = 0x7f080188;
        public static int sessionBar = 0x7f0801c2;
        public static int settingsEntry = 0x7f0801c3;
        public static int web = 0x7f08022e;
        public static int webRefresh = 0x7f08022f;
    }
    public static final class layout {
        private layout() {}
        public static int activity_browser = 0x7f0b001d;
        public static int activity_gate = 0x7f0b001e;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
    }
    public static final class string {
        private string() {}
        public static int copied = 0x7f0f0073;
        public static int copy_failed = 0x7f0f0074;
        public static int gate_allow_install = 0x7f0f007a;
        public static int gate_available_text = 0x7f0f007b;
        public static int gate_available_title = 0x7f0f007c;
        public static int gate_check_again = 0x7f0f007d;
        public static int gate_checking = 0x7f0f007e;
        public static int gate_close = 0x7f0f007f;
        public static int gate_download_failed = 0x7f0f0080;
        public static int gate_download_invalid = 0x7f0f0081;
        public static int gate_downloading = 0x7f0f0082;
        public static int gate_installer_failed = 0x7f0f0083;
        public static int gate_later = 0x7f0f0084;
        public static int gate_operation_refused = 0x7f0f0085;
        public static int gate_required_text = 0x7f0f0086;
        public static int gate_required_title = 0x7f0f0087;
        public static int gate_revoked_text = 0x7f0f0088;
        public static int gate_revoked_title = 0x7f0f0089;
        public static int gate_still_required = 0x7f0f008a;
        public static int gate_update = 0x7f0f008b;
        public static int gate_update_snackbar = 0x7f0f008c;
        public static int open_help = 0x7f0f012a;
        public static int open_lists = 0x7f0f012b;
        public static int open_settings = 0x7f0f012c;
        public static int resume_action = 0x7f0f0153;
        public static int resume_cancel = 0x7f0f0154;
        public static int resume_cancelled = 0x7f0f0155;
        public static int resume_paused_operation = 0x7f0f0156;
        public static int tab_loading = 0x7f0f01e2;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        public static int update_paths = 0x7f120002;
    }
}
