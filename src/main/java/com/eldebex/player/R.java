package com.eldebex.player;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int fade_in_up = 2130771996;
        public static int rotate_ccw = 2130772013;
        public static int rotate_cw = 2130772014;
        public static int scale_down = 2130772015;
        public static int scale_up = 2130772016;
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131099681;
        public static int ic_launcher_background = 2131099763;
        public static int selector_text_color = 2131100435;
        public static int white = 2131100444;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_border_focus = 2131230841;
        public static int bg_border_focus_consistent = 2131230842;
        public static int bg_btn_login = 2131230843;
        public static int bg_buffer_dot = 2131230844;
        public static int bg_card_focus = 2131230845;
        public static int bg_card_login = 2131230846;
        public static int bg_category_focused_v4 = 2131230847;
        public static int bg_category_pill = 2131230848;
        public static int bg_category_selected_v4 = 2131230849;
        public static int bg_channel_focus_shadow_v4 = 2131230850;
        public static int bg_channel_normal_v4 = 2131230851;
        public static int bg_circle_blue = 2131230852;
        public static int bg_circle_blue_focused = 2131230853;
        public static int bg_circle_cyan = 2131230854;
        public static int bg_circle_cyan_focused = 2131230855;
        public static int bg_circle_green = 2131230856;
        public static int bg_circle_green_focused = 2131230857;
        public static int bg_circle_orange = 2131230858;
        public static int bg_circle_orange_focused = 2131230859;
        public static int bg_circle_purple = 2131230860;
        public static int bg_circle_purple_focused = 2131230861;
        public static int bg_circle_red = 2131230862;
        public static int bg_circle_red_focused = 2131230863;
        public static int bg_circle_transparent = 2131230864;
        public static int bg_glass_dialog = 2131230865;
        public static int bg_glass_elegant_clear = 2131230866;
        public static int bg_glass_focus_bright = 2131230867;
        public static int bg_glass_panel = 2131230868;
        public static int bg_glass_premium = 2131230869;
        public static int bg_glass_super_transparent = 2131230870;
        public static int bg_gradient_bottom = 2131230871;
        public static int bg_header_panel_v4 = 2131230872;
        public static int bg_input_login = 2131230873;
        public static int bg_input_rounded = 2131230874;
        public static int bg_item_focus = 2131230875;
        public static int bg_item_selector_glass = 2131230876;
        public static int bg_login = 2131230877;
        public static int bg_login1 = 2131230878;
        public static int bg_login2 = 2131230879;
        public static int bg_login_blob = 2131230880;
        public static int bg_login_blob_glow = 2131230881;
        public static int bg_menu_btn_glass = 2131230882;
        public static int bg_neon_blue = 2131230883;
        public static int bg_neon_green = 2131230884;
        public static int bg_neon_orange = 2131230885;
        public static int bg_neon_purple = 2131230886;
        public static int bg_neon_red = 2131230887;
        public static int bg_pill_black_transparent = 2131230888;
        public static int bg_pill_logo = 2131230889;
        public static int bg_pill_white = 2131230890;
        public static int bg_player_header = 2131230891;
        public static int bg_player_top_overlay = 2131230892;
        public static int bg_progress_custom = 2131230893;
        public static int bg_quality_badge = 2131230894;
        public static int bg_search_button_v4 = 2131230895;
        public static int bg_search_input_v4 = 2131230896;
        public static int bg_sidebar_glass_v4 = 2131230897;
        public static int bg_slot_selector = 2131230898;
        public static int bg_splash = 2131230899;
        public static int bg_track_selector = 2131230900;
        public static int divider_horizontal = 2131230933;
        public static int gradient_bottom_black_transparent = 2131231015;
        public static int gradient_cinematic_mask = 2131231016;
        public static int gradient_footer_up = 2131231017;
        public static int gradient_hero_overlay = 2131231018;
        public static int gradient_left_dark = 2131231019;
        public static int gradient_mask_left = 2131231020;
        public static int gradient_phone_bottom = 2131231021;
        public static int gradient_top_dark = 2131231022;
        public static int historyy = 2131231023;
        public static int ic_arrow_back = 2131231024;
        public static int ic_launcher_background = 2131231035;
        public static int left_gradient = 2131231045;
        public static int livetv = 2131231046;
        public static int livetvv = 2131231047;
        public static int logo = 2131231048;
        public static int logo_zalogi = 2131231049;
        public static int movies = 2131231071;
        public static int moviess = 2131231072;
        public static int multivieww = 2131231110;
        public static int ppvv = 2131231125;
        public static int rounded_bg = 2131231126;
        public static int selector_circle_blue = 2131231127;
        public static int selector_circle_cyan = 2131231128;
        public static int selector_circle_green = 2131231129;
        public static int selector_circle_orange = 2131231130;
        public static int selector_circle_purple = 2131231131;
        public static int selector_circle_red = 2131231132;
        public static int selector_glass_menu = 2131231133;
        public static int selector_glass_premium = 2131231134;
        public static int series = 2131231135;
        public static int seriess = 2131231136;
        public static int tab_selected = 2131231137;
    }

    public static final class id {
        private id() {
        }

        public static int blobView = 2131361890;
        public static int border1 = 2131361892;
        public static int border2 = 2131361893;
        public static int border3 = 2131361894;
        public static int border4 = 2131361895;
        public static int bottom_controls = 2131361897;
        public static int btnAdd1 = 2131361902;
        public static int btnAdd2 = 2131361903;
        public static int btnAdd3 = 2131361904;
        public static int btnAdd4 = 2131361905;
        public static int btnBackHeader = 2131361906;
        public static int btnCancel = 2131361907;
        public static int btnCloseDialog = 2131361908;
        public static int btnCloseMenu = 2131361909;
        public static int btnExit = 2131361910;
        public static int btnExitMulti = 2131361911;
        public static int btnFavorite = 2131361912;
        public static int btnLiveTv = 2131361913;
        public static int btnLogin = 2131361914;
        public static int btnLogout = 2131361915;
        public static int btnMovies = 2131361916;
        public static int btnMultiView = 2131361917;
        public static int btnPlayFirst = 2131361918;
        public static int btnPpv = 2131361919;
        public static int btnRecent = 2131361920;
        public static int btnReload = 2131361921;
        public static int btnReloadCategory = 2131361922;
        public static int btnSearch = 2131361923;
        public static int btnSeries = 2131361924;
        public static int btnTogglePass = 2131361925;
        public static int btnUpdate = 2131361926;
        public static int btn_aspect_ratio = 2131361927;
        public static int btn_settings = 2131361928;
        public static int cardContainer = 2131361934;
        public static int cardPosterRight = 2131361935;
        public static int cardPreview = 2131361936;
        public static int cardRoot = 2131361937;
        public static int catContainer = 2131361939;
        public static int catCount = 2131361940;
        public static int catName = 2131361941;
        public static int center_controls = 2131361945;
        public static int dashboardContainer = 2131361978;
        public static int etDns = 2131362023;
        public static int etPass = 2131362024;
        public static int etSearch = 2131362025;
        public static int etUser = 2131362026;
        public static int exo_duration = 2131362040;
        public static int exo_ffwd = 2131362044;
        public static int exo_pause = 2131362055;
        public static int exo_play = 2131362056;
        public static int exo_position = 2131362059;
        public static int exo_progress = 2131362061;
        public static int exo_rew = 2131362064;
        public static int exo_track_selection_view = 2131362075;
        public static int headerContainer = 2131362108;
        public static int headerLogo = 2131362109;
        public static int imgBackdrop = 2131362125;
        public static int imgBackground = 2131362126;
        public static int imgCast = 2131362127;
        public static int imgIconSmall = 2131362128;
        public static int imgLogo = 2131362129;
        public static int imgLogoLoading = 2131362130;
        public static int imgPosterLarge = 2131362131;
        public static int imgPreviewPoster = 2131362132;
        public static int labelPass = 2131362144;
        public static int labelUser = 2131362145;
        public static int layoutBufferHealth = 2131362148;
        public static int layoutNextEpisode = 2131362149;
        public static int layoutPreviewInfo = 2131362150;
        public static int layoutUserInfo = 2131362151;
        public static int lblAccountName = 2131362152;
        public static int lblExpDate = 2131362153;
        public static int lblMaxDevice = 2131362154;
        public static int lblProgressPercent = 2131362155;
        public static int lblProgressTitle = 2131362156;
        public static int loadingContainer = 2131362166;
        public static int loginCard = 2131362167;
        public static int mainMenuContainer = 2131362169;
        public static int menuContentFrame = 2131362197;
        public static int menuTitle = 2131362198;
        public static int overlayChannelList = 2131362271;
        public static int overlayDim = 2131362272;
        public static int playerView = 2131362286;
        public static int playerView1 = 2131362287;
        public static int playerView2 = 2131362288;
        public static int playerView3 = 2131362289;
        public static int playerView4 = 2131362290;
        public static int progressBar = 2131362295;
        public static int progressBarDeterminate = 2131362296;
        public static int progressBarLoading = 2131362297;
        public static int radioFill = 2131362301;
        public static int radioFit = 2131362302;
        public static int radioGroupAspect = 2131362303;
        public static int radioZoom = 2131362304;
        public static int recyclerCast = 2131362307;
        public static int recyclerCategories = 2131362308;
        public static int recyclerEpisodes = 2131362309;
        public static int recyclerGlassList = 2131362310;
        public static int recyclerGrid = 2131362311;
        public static int recyclerInner = 2131362312;
        public static int recyclerOverlayCats = 2131362313;
        public static int recyclerOverlayChannels = 2131362314;
        public static int sideMenuContainer = 2131362352;
        public static int sidePanelRight = 2131362353;
        public static int slot1 = 2131362358;
        public static int slot2 = 2131362359;
        public static int slot3 = 2131362360;
        public static int slot4 = 2131362361;
        public static int thumbImage = 2131362424;
        public static int thumbTitle = 2131362425;
        public static int timeline_group = 2131362427;
        public static int track_selection_dialog_cancel_button = 2131362435;
        public static int track_selection_dialog_ok_button = 2131362436;
        public static int track_selection_dialog_title = 2131362437;
        public static int txtAppVersion = 2131362449;
        public static int txtBrowserTitle = 2131362450;
        public static int txtBufferHealth = 2131362451;
        public static int txtCastName = 2131362452;
        public static int txtCategoryTitle = 2131362453;
        public static int txtChannelNameHeader = 2131362454;
        public static int txtClock = 2131362455;
        public static int txtDialogTitle = 2131362456;
        public static int txtEpisodeCount = 2131362457;
        public static int txtItemName = 2131362458;
        public static int txtLoadingPercent = 2131362459;
        public static int txtMessage = 2131362460;
        public static int txtMeta = 2131362461;
        public static int txtNameSmall = 2131362462;
        public static int txtOverview = 2131362463;
        public static int txtPreviewDesc = 2131362464;
        public static int txtPreviewTitle = 2131362465;
        public static int txtQualityBadge = 2131362466;
        public static int txtRating = 2131362467;
        public static int txtSelectedChannel = 2131362468;
        public static int txtSelectedChannelName = 2131362469;
        public static int txtSeriesTitle = 2131362470;
        public static int txtTitle = 2131362471;
        public static int txtViews = 2131362472;
        public static int txtViewsBadge = 2131362473;
        public static int viewBorder = 2131362482;
        public static int viewBorderCard = 2131362483;
        public static int viewBufferDot = 2131362484;
        public static int viewTouchDismiss = 2131362485;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_browser = 2131558428;
        public static int activity_login = 2131558429;
        public static int activity_main = 2131558430;
        public static int activity_main_bc = 2131558431;
        public static int activity_multi_view = 2131558432;
        public static int activity_player = 2131558433;
        public static int activity_series_detail = 2131558434;
        public static int custom_player_controls = 2131558436;
        public static int dialog_aspect_ratio = 2131558452;
        public static int dialog_channel_options = 2131558453;
        public static int dialog_glass_list = 2131558454;
        public static int dialog_progress = 2131558455;
        public static int item_cast = 2131558469;
        public static int item_category_row = 2131558470;
        public static int item_category_sidebar = 2131558471;
        public static int item_channel = 2131558472;
        public static int item_channel_grid = 2131558473;
        public static int item_glass_list = 2131558474;
        public static int item_overlay_channel = 2131558475;
        public static int item_thumbnail = 2131558476;
        public static int track_selection_dialog = 2131558547;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131886108;
        public static int gcm_defaultSenderId = 2131886203;
        public static int google_api_key = 2131886204;
        public static int google_app_id = 2131886205;
        public static int google_crash_reporting_api_key = 2131886206;
        public static int google_storage_bucket = 2131886207;
        public static int project_id = 2131886316;
    }

    public static final class style {
        private style() {
        }

        public static int MyGlassDialogButton = 2131951958;
        public static int MyGlassDialogText = 2131951959;
        public static int MyGlassDialogTheme = 2131951960;
        public static int MyGlassDialogTitle = 2131951961;
        public static int Theme_OGIETV2Launcher = 2131952285;
        public static int Theme_OgietvLauncher = 2131952286;
    }

    public static final class xml {
        private xml() {
        }

        public static int provider_paths = 2132082688;
    }
}
