package com.ixdeno.android;

public final class R {
    private R() {}

    public static final class color {
        public static int edicta_green = 0x7f050064;
        private color() {}
    }

    public static final class drawable {
        public static int applogo_background = 0x7f070078;
        public static int applogo_round = 0x7f070079;
        public static int ic_launcher_background = 0x7f0700ac;
        public static int ic_launcher_foreground = 0x7f0700ad;
        private drawable() {}
    }

    public static final class mipmap {
        public static int applogo = 0x7f0d0000;
        public static int applogo_foreground = 0x7f0d0001;
        public static int applogo_round = 0x7f0d0002;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001e;
        public static int gcm_defaultSenderId = 0x7f100053;
        public static int google_api_key = 0x7f100054;
        public static int google_app_id = 0x7f100055;
        public static int google_crash_reporting_api_key = 0x7f100056;
        public static int google_storage_bucket = 0x7f100057;
        public static int project_id = 0x7f10011f;
        private string() {}
    }

    public static final class style {
        public static int Theme_Edicta = 0x7f1102b8;
        public static int Theme_Edicta_Splash = 0x7f1102b9;
        private style() {}
    }
}
