package com.lannelio.app;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001d;
        public static int activity_landing = 0x7f0b001c;
        public static int activity_welcome = 0x7f0b001f;
        public static int activity_webview = 0x7f0b001e;
    }

    public static final class id {
        private id() {}
        public static int webView = 0x7f0801f6;
        public static int progressBar = 0x7f08015e;
        public static int btnContinue = 0x7f080062;
        public static int btnWebsite = 0x7f080064;
        public static int btnSignIn = 0x7f080063;
        public static int title = 0x7f0801d8;
        public static int subtitle = 0x7f0801b7;
        public static int txtTerms = 0x7f0801e7;
        public static int scrollContent = 0x7f080171;
        public static int logo = 0x7f0800f9;
        public static int logoBox = 0x7f0800fa;
        public static int guidelineContentStart = 0x7f0800d4;
        public static int guidelineContentEnd = 0x7f0800d3;
        public static int fullscreenVideoContainer = 0x7f0800c9;
        public static int loadingOverlay = 0x7f0800f8;
        public static int loadingDots = 0x7f0800f6;
        public static int loadingMessage = 0x7f0800f7;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
        public static int welcome_terms_text = 0x7f0f00b6;
        public static int my_courses_button = 0x7f0f00a6;
        public static int please_wait = 0x7f0f00ac;
        public static int sign_in_button = 0x7f0f00b3;
        public static int visit_website_button = 0x7f0f00b5;
        public static int continue_button = 0x7f0f0037;
        public static int file_chooser_title = 0x7f0f003d;
        public static int landing_title = 0x7f0f0042;
        public static int landing_subtitle = 0x7f0f0041;
        public static int contact_section_title = 0x7f0f0034;
        public static int contact_email = 0x7f0f0030;
        public static int contact_call = 0x7f0f002f;
        public static int contact_whatsapp = 0x7f0f0035;
        public static int contact_email_unavailable = 0x7f0f0032;
        public static int contact_phone_unavailable = 0x7f0f0033;
        public static int contact_whatsapp_unavailable = 0x7f0f0036;
        public static int contact_email_chooser = 0x7f0f0031;
    }

    public static final class color {
        private color() {}
        public static int splash_background = 0x7f0502e0;
        public static int welcome_background = 0x7f0502e9;
        public static int white = 0x7f0502ea;
        public static int black = 0x7f050021;
        public static int ic_launcher_background = 0x7f050060;
    }

    public static final class dimen {
        private dimen() {}
        public static int spacing_xlarge = 0x7f06030f;
        public static int spacing_large = 0x7f06030c;
        public static int spacing_medium = 0x7f06030d;
        public static int spacing_small = 0x7f06030e;
        public static int splash_logo_box_size = 0x7f060310;
        public static int splash_logo_corner_radius = 0x7f060311;
        public static int splash_logo_inner_padding = 0x7f060312;
        public static int screen_margin_horizontal = 0x7f06030a;
        public static int screen_margin_horizontal_large = 0x7f06030b;
        public static int screen_margin_bottom = 0x7f060308;
        public static int screen_margin_bottom_large = 0x7f060309;
        public static int logo_max_size_welcome = 0x7f0600a5;
        public static int logo_max_size_landing = 0x7f0600a4;
        public static int landing_logo_margin_top = 0x7f0600a3;
        public static int button_height = 0x7f060052;
        public static int button_height_welcome = 0x7f060053;
        public static int button_spacing = 0x7f060055;
        public static int button_margin_bottom = 0x7f060054;
        public static int content_max_width = 0x7f060062;
        public static int contact_button_height = 0x7f060061;
        public static int text_title = 0x7f06031e;
        public static int text_subtitle = 0x7f06031c;
        public static int text_button = 0x7f06031a;
        public static int text_terms = 0x7f06031d;
        public static int text_contact_label = 0x7f06031b;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        public static int file_paths = 0x7f120002;
    }

    public static final class style {
        private style() {}
        public static int Theme_LanneLio_Splash = 0x7f100271;
        public static int Theme_LanneLio_Splash_Activity = 0x7f100272;
        public static int Theme_LanneLio_Welcome = 0x7f100273;
        public static int Theme_LanneLio = 0x7f100270;
        public static int Base_Theme_LanneLio = 0x7f100072;
    }

    public static final class drawable {
        private drawable() {}
        public static int unil = 0x7f0700ef;
        public static int logo_bg = 0x7f0700a2;
        public static int splash_branding_icon = 0x7f0700eb;
        public static int ic_contact_email = 0x7f070092;
        public static int ic_contact_phone = 0x7f070093;
        public static int ic_contact_whatsapp = 0x7f070094;
        public static int ic_launcher_foreground_inset = 0x7f070098;
        public static int ic_launcher_background = 0x7f070096;
        public static int ic_launcher_foreground = 0x7f070097;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0002;
        public static int ic_launcher_foreground = 0x7f0d0001;
    }
}
