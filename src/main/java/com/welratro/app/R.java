package com.welratro.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorPrimary = 2131099702;
        public static int iconBackground = 2131099774;
        public static int notification_icon_color = 2131100602;
        public static int splashscreen_background = 2131100618;
    }

    public static final class drawable {
        private drawable() {}

        public static int assets_images_brand_icon512maskable = 2131230839;
        public static int assets_images_brand_logomark = 2131230840;
        public static int assets_images_brand_wordmark = 2131230841;
        public static int assets_images_splashmembers_ame1 = 2131230842;
        public static int assets_images_splashmembers_ame2 = 2131230843;
        public static int assets_images_splashmembers_cila1 = 2131230844;
        public static int assets_images_splashmembers_cila2 = 2131230845;
        public static int assets_images_splashmembers_keyi1 = 2131230846;
        public static int assets_images_splashmembers_keyi2 = 2131230847;
        public static int assets_images_splashmembers_liya1 = 2131230848;
        public static int assets_images_splashmembers_nana1 = 2131230849;
        public static int assets_images_splashmembers_nana2 = 2131230850;
        public static int assets_images_splashmembers_piya1 = 2131230851;
        public static int assets_images_splashmembers_piya2 = 2131230852;
        public static int ic_launcher_background = 2131230993;
        public static int node_modules_exporouter_assets_arrow_down = 2131231144;
        public static int node_modules_exporouter_assets_arrow_right = 2131231145;
        public static int node_modules_exporouter_assets_checkmark = 2131231146;
        public static int node_modules_exporouter_assets_error = 2131231147;
        public static int node_modules_exporouter_assets_file = 2131231148;
        public static int node_modules_exporouter_assets_forward = 2131231149;
        public static int node_modules_exporouter_assets_pkg = 2131231150;
        public static int node_modules_exporouter_assets_reactnavigation_elements_backicon = 2131231151;
        public static int node_modules_exporouter_assets_reactnavigation_elements_backiconmask = 2131231152;
        public static int node_modules_exporouter_assets_reactnavigation_elements_clearicon = 2131231153;
        public static int node_modules_exporouter_assets_reactnavigation_elements_closeicon = 2131231154;
        public static int node_modules_exporouter_assets_reactnavigation_elements_searchicon = 2131231155;
        public static int node_modules_exporouter_assets_sitemap = 2131231156;
        public static int node_modules_exporouter_assets_unmatched = 2131231157;
        public static int notification_icon = 2131231165;
        public static int rn_edit_text_material = 2131231176;
        public static int splashscreen_logo = 2131231188;
    }

    public static final class integer {
        private integer() {}

        public static int react_native_dev_server_port = 2131427402;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131755008;
        public static int ic_launcher_background = 2131755009;
        public static int ic_launcher_foreground = 2131755010;
        public static int ic_launcher_monochrome = 2131755011;
        public static int ic_launcher_round = 2131755012;
    }

    public static final class raw {
        private raw() {}

        public static int ame_ohayou_1 = 2131886080;
        public static int ame_ohayou_2 = 2131886081;
        public static int assets_fonts_cormorantgaramond = 2131886082;
        public static int assets_fonts_plusjakartasans = 2131886083;
        public static int assets_sounds_alarm_ame_ohayou_1 = 2131886084;
        public static int assets_sounds_alarm_ame_ohayou_2 = 2131886085;
        public static int assets_sounds_alarm_cila_ohayou_1 = 2131886086;
        public static int assets_sounds_alarm_cila_ohayou_2 = 2131886087;
        public static int assets_sounds_alarm_keyi_ohayou_1 = 2131886088;
        public static int assets_sounds_alarm_keyi_ohayou_2 = 2131886089;
        public static int assets_sounds_alarm_liya_ohayou_1 = 2131886090;
        public static int assets_sounds_alarm_liya_ohayou_2 = 2131886091;
        public static int assets_sounds_alarm_nana_ohayou_1 = 2131886092;
        public static int assets_sounds_alarm_nana_ohayou_2 = 2131886093;
        public static int assets_sounds_alarm_piya_ohayou_1 = 2131886094;
        public static int assets_sounds_greetings_ame_larut_1_edit = 2131886095;
        public static int assets_sounds_greetings_ame_pagi_1 = 2131886096;
        public static int assets_sounds_greetings_ame_siang_1 = 2131886097;
        public static int assets_sounds_greetings_cila_larut_1 = 2131886098;
        public static int assets_sounds_greetings_cila_larut_2 = 2131886099;
        public static int assets_sounds_greetings_cila_malam_1 = 2131886100;
        public static int assets_sounds_greetings_cila_pagi_1 = 2131886101;
        public static int assets_sounds_greetings_keyi_larut_1 = 2131886102;
        public static int assets_sounds_greetings_keyi_malam_1 = 2131886103;
        public static int assets_sounds_greetings_keyi_pagi_1 = 2131886104;
        public static int assets_sounds_greetings_keyi_siang_1 = 2131886105;
        public static int assets_sounds_greetings_liya_larut_1 = 2131886106;
        public static int assets_sounds_greetings_liya_malam_1 = 2131886107;
        public static int assets_sounds_greetings_liya_pagi_1 = 2131886108;
        public static int assets_sounds_greetings_liya_siang_1 = 2131886109;
        public static int assets_sounds_greetings_nana_larut_1 = 2131886110;
        public static int assets_sounds_greetings_nana_malam_1 = 2131886111;
        public static int assets_sounds_greetings_nana_pagi_1 = 2131886112;
        public static int assets_sounds_greetings_nana_siang_1 = 2131886113;
        public static int assets_sounds_greetings_piya_larut_1 = 2131886114;
        public static int assets_sounds_greetings_piya_malam_1 = 2131886115;
        public static int assets_sounds_greetings_piya_pagi_1 = 2131886116;
        public static int assets_sounds_greetings_piya_siang_1 = 2131886117;
        public static int cila_ohayou_1 = 2131886118;
        public static int cila_ohayou_2 = 2131886119;
        public static int keep = 2131886121;
        public static int keyi_ohayou_1 = 2131886122;
        public static int keyi_ohayou_2 = 2131886123;
        public static int liya_ohayou_1 = 2131886124;
        public static int liya_ohayou_2 = 2131886125;
        public static int nana_ohayou_1 = 2131886126;
        public static int nana_ohayou_2 = 2131886127;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131886128;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131886129;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131886130;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131886131;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131886132;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131886133;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131886134;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131886135;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131886136;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131886137;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131886138;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131886139;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131886140;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131886141;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131886142;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131886143;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131886144;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131886145;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131886146;
        public static int node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular = 2131886147;
        public static int piya_ohayou_1 = 2131886148;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131951649;
        public static int blob_provider_authority = 2131951651;
        public static int expo_runtime_version = 2131951806;
        public static int expo_splash_screen_resize_mode = 2131951807;
        public static int expo_system_ui_user_interface_style = 2131951808;
        public static int gcm_defaultSenderId = 2131951823;
        public static int google_api_key = 2131951827;
        public static int google_app_id = 2131951828;
        public static int google_crash_reporting_api_key = 2131951829;
        public static int google_storage_bucket = 2131951830;
        public static int project_id = 2131952044;
        public static int react_native_dev_server_ip = 2131952048;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2132017165;
        public static int Theme_App_SplashScreen = 2132017807;
    }
}
