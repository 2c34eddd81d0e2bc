package bg.iska.app;

public final class R {
    private R() {}

    public static final class bool {
        public static int shell_staff_app = 2130968578;

        private bool() {}
    }

    public static final class color {
        public static int ic_launcher_background = 2131034179;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165300;
        public static int ic_launcher_monochrome = 2131165301;
        public static int ic_shortcut_calendar = 2131165302;
        public static int ic_shortcut_calendar_glyph = 2131165303;
        public static int ic_shortcut_inquiries = 2131165304;
        public static int ic_shortcut_inquiries_glyph = 2131165305;
        public static int ic_stat_iska = 2131165306;

        private drawable() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131623964;
        public static int channel_default_description = 2131623972;
        public static int channel_default_id = 2131623973;
        public static int channel_default_name = 2131623974;
        public static int channel_urgent_description = 2131623975;
        public static int channel_urgent_id = 2131623976;
        public static int channel_urgent_name = 2131623977;
        public static int custom_url_scheme = 2131623996;
        public static int gcm_defaultSenderId = 2131623998;
        public static int google_api_key = 2131623999;
        public static int google_app_id = 2131624000;
        public static int google_crash_reporting_api_key = 2131624001;
        public static int google_storage_bucket = 2131624002;
        public static int package_name = 2131624004;
        public static int project_id = 2131624005;
        public static int shortcut_calendar_long = 2131624007;
        public static int shortcut_calendar_short = 2131624008;
        public static int shortcut_inquiries_long = 2131624009;
        public static int shortcut_inquiries_short = 2131624010;
        public static int title_activity_main = 2131624012;

        private string() {}
    }

    public static final class style {
        public static int AppTheme_NoActionBar = 2131689477;
        public static int AppTheme_NoActionBarLaunch = 2131689478;

        private style() {}
    }

    public static final class xml {
        public static int config = 2131820544;
        public static int file_paths = 2131820545;
        public static int shortcuts = 2131820546;

        private xml() {}
    }
}
