package com.sydato.android.mapview;

public final class R {
    public static final class attr {
        public static final int cameraBearing = 2130772319;
        public static final int cameraTargetLat = 2130772320;
        public static final int cameraTargetLng = 2130772321;
        public static final int cameraTilt = 2130772322;
        public static final int cameraZoom = 2130772323;
        public static final int circleCrop = 2130772317;
        public static final int imageAspectRatio = 2130772316;
        public static final int imageAspectRatioAdjust = 2130772315;
        public static final int liteMode = 2130772324;
        public static final int mapType = 2130772318;
        public static final int uiCompass = 2130772325;
        public static final int uiMapToolbar = 2130772333;
        public static final int uiRotateGestures = 2130772326;
        public static final int uiScrollGestures = 2130772327;
        public static final int uiTiltGestures = 2130772328;
        public static final int uiZoomControls = 2130772329;
        public static final int uiZoomGestures = 2130772330;
        public static final int useViewLifecycle = 2130772331;
        public static final int zOrderOnTop = 2130772332;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131624080;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837789;
        public static final int common_ic_googleplayservices = 2130837810;
    }

    public static final class id {
        public static final int adjust_height = 2131689607;
        public static final int adjust_width = 2131689608;
        public static final int hybrid = 2131689609;
        public static final int none = 2131689567;
        public static final int normal = 2131689562;
        public static final int satellite = 2131689610;
        public static final int terrain = 2131689611;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361811;
    }

    public static final class string {
        public static final int common_google_play_services_api_unavailable_text = 2131230739;
        public static final int common_google_play_services_enable_button = 2131230740;
        public static final int common_google_play_services_enable_text = 2131230741;
        public static final int common_google_play_services_enable_title = 2131230742;
        public static final int common_google_play_services_install_button = 2131230743;
        public static final int common_google_play_services_install_text_phone = 2131230744;
        public static final int common_google_play_services_install_text_tablet = 2131230745;
        public static final int common_google_play_services_install_title = 2131230746;
        public static final int common_google_play_services_invalid_account_text = 2131230747;
        public static final int common_google_play_services_invalid_account_title = 2131230748;
        public static final int common_google_play_services_network_error_text = 2131230749;
        public static final int common_google_play_services_network_error_title = 2131230750;
        public static final int common_google_play_services_notification_ticker = 2131230751;
        public static final int common_google_play_services_sign_in_failed_text = 2131230756;
        public static final int common_google_play_services_sign_in_failed_title = 2131230757;
        public static final int common_google_play_services_unknown_issue = 2131230758;
        public static final int common_google_play_services_unsupported_text = 2131230759;
        public static final int common_google_play_services_unsupported_title = 2131230760;
        public static final int common_google_play_services_update_button = 2131230761;
        public static final int common_google_play_services_update_text = 2131230762;
        public static final int common_google_play_services_update_title = 2131230763;
        public static final int common_google_play_services_updating_text = 2131230764;
        public static final int common_google_play_services_updating_title = 2131230765;
        public static final int common_open_on_phone = 2131230767;
        public static final int common_signin_button_text = 2131230768;
        public static final int common_signin_button_text_long = 2131230769;
    }

    public static final class styleable {
        public static final int[] LoadingImageView;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;

        static {
            LoadingImageView = new int[]{2130772315, 2130772316, 2130772317};
            MapAttrs = new int[]{2130772318, 2130772319, 2130772320, 2130772321, 2130772322, 2130772323, 2130772324, 2130772325, 2130772326, 2130772327, 2130772328, 2130772329, 2130772330, 2130772331, 2130772332, 2130772333, 2130772334};
        }
    }
}
