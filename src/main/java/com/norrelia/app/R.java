package com.norrelia.app;

public final class R {

    private R() {
    }

    public static final class color {
        public static int colorPrimary = 2131099702;
        public static int colorPrimaryDark = 2131099703;
        public static int iconBackground = 2131099775;
        public static int splashscreen_background = 2131100419;

        private color() {
        }
    }

    public static final class drawable {
        public static int assets_icons_bbps_contact = 2131230839;
        public static int assets_icons_offers_amazonicon = 2131230840;
        public static int assets_icons_offers_cashbackcoin = 2131230841;
        public static int assets_icons_offers_dragicon = 2131230842;
        public static int assets_icons_offers_swiggyicon = 2131230843;
        public static int assets_icons_offers_zomatoicon = 2131230844;
        public static int assets_images_home_carousel = 2131230845;
        public static int assets_images_panloader = 2131230846;
        public static int assets_images_reward_redeem = 2131230847;
        public static int node_modules_exporouter_assets_error = 2131231053;
        public static int node_modules_exporouter_assets_file = 2131231054;
        public static int node_modules_exporouter_assets_forward = 2131231055;
        public static int node_modules_exporouter_assets_pkg = 2131231056;
        public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowdown = 2131231057;
        public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_arrowup = 2131231058;
        public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_close = 2131231059;
        public static int node_modules_reactnativedropdownpicker_src_themes_dark_icons_tick = 2131231060;
        public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowdown = 2131231061;
        public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_arrowup = 2131231062;
        public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_close = 2131231063;
        public static int node_modules_reactnativedropdownpicker_src_themes_light_icons_tick = 2131231064;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231065;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231066;
        public static int rn_edit_text_material = 2131231084;
        public static int splashscreen = 2131231085;
        public static int splashscreen_image = 2131231086;

        private drawable() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427401;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_monochrome = 2131689474;
        public static int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int assets_fonts_comfortaabold = 2131886080;
        public static int assets_fonts_comfortaalight = 2131886081;
        public static int assets_fonts_comfortaamedium = 2131886082;
        public static int assets_fonts_comfortaaregular = 2131886083;
        public static int assets_fonts_comfortaasemibold = 2131886084;
        public static int assets_fonts_poppinsbold = 2131886085;
        public static int assets_fonts_poppinsextrabold = 2131886086;
        public static int assets_fonts_poppinsmedium = 2131886087;
        public static int assets_fonts_poppinsregular = 2131886088;
        public static int assets_fonts_poppinssemibold = 2131886089;
        public static int assets_images_cibil_loader = 2131886090;
        public static int assets_lottie_splash = 2131886091;
        public static int assets_sound_spin232536 = 2131886092;
        public static int assets_videos_success = 2131886093;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131886096;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131886097;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131886098;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131886099;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131886100;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131886101;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131886102;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131886103;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131886104;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131886105;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131886106;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131886107;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131886108;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131886109;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131886110;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131886111;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131886112;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131886113;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131886114;
        public static int node_modules_expogooglefonts_poppins_poppins_100thin = 2131886115;
        public static int node_modules_expogooglefonts_poppins_poppins_100thin_italic = 2131886116;
        public static int node_modules_expogooglefonts_poppins_poppins_200extralight = 2131886117;
        public static int node_modules_expogooglefonts_poppins_poppins_200extralight_italic = 2131886118;
        public static int node_modules_expogooglefonts_poppins_poppins_300light = 2131886119;
        public static int node_modules_expogooglefonts_poppins_poppins_300light_italic = 2131886120;
        public static int node_modules_expogooglefonts_poppins_poppins_400regular = 2131886121;
        public static int node_modules_expogooglefonts_poppins_poppins_400regular_italic = 2131886122;
        public static int node_modules_expogooglefonts_poppins_poppins_500medium = 2131886123;
        public static int node_modules_expogooglefonts_poppins_poppins_500medium_italic = 2131886124;
        public static int node_modules_expogooglefonts_poppins_poppins_600semibold = 2131886125;
        public static int node_modules_expogooglefonts_poppins_poppins_600semibold_italic = 2131886126;
        public static int node_modules_expogooglefonts_poppins_poppins_700bold = 2131886127;
        public static int node_modules_expogooglefonts_poppins_poppins_700bold_italic = 2131886128;
        public static int node_modules_expogooglefonts_poppins_poppins_800extrabold = 2131886129;
        public static int node_modules_expogooglefonts_poppins_poppins_800extrabold_italic = 2131886130;
        public static int node_modules_expogooglefonts_poppins_poppins_900black = 2131886131;
        public static int node_modules_expogooglefonts_poppins_poppins_900black_italic = 2131886132;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131951646;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951694;
        public static int default_web_client_id = 2131951721;
        public static int expo_runtime_version = 2131951784;
        public static int expo_splash_screen_resize_mode = 2131951785;
        public static int expo_splash_screen_status_bar_translucent = 2131951786;
        public static int expo_system_ui_user_interface_style = 2131951787;
        public static int firebase_database_url = 2131951801;
        public static int gcm_defaultSenderId = 2131951802;
        public static int google_api_key = 2131951806;
        public static int google_app_id = 2131951807;
        public static int google_crash_reporting_api_key = 2131951808;
        public static int google_storage_bucket = 2131951809;
        public static int project_id = 2131951937;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017163;
        public static int ResetEditText = 2132017544;
        public static int Theme_App_SplashScreen = 2132017753;

        private style() {
        }
    }
}
