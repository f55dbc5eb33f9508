package com.kakao.kakaonavi;

public final class R {
    private R() {}

    public static final class array {
        public static final int com_kakao_accounts_array = 2130903042;

        private array() {}
    }

    public static final class color {
        public static final int com_kakao_account_button_background = 2131099697;
        public static final int com_kakao_brown = 2131099698;
        public static final int com_kakao_button_background_press = 2131099699;
        public static final int com_kakao_button_text_press = 2131099700;
        public static final int com_kakao_cancel_button_background = 2131099701;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;
        public static final int com_kakao_padding = 2131165266;
        public static final int com_kakao_profile_property_margin = 2131165267;
        public static final int com_kakao_profile_property_text = 2131165268;

        private dimen() {}
    }

    public static final class drawable {
        public static final int kakao_account_button_background = 2131230873;
        public static final int kakao_account_logo = 2131230874;
        public static final int kakao_cancel_button_background = 2131230875;
        public static final int kakao_default_profile_image = 2131230876;
        public static final int kakao_editable_profile = 2131230877;
        public static final int kakao_login_bar = 2131230878;
        public static final int kakao_login_button_background = 2131230879;
        public static final int kakao_login_symbol = 2131230880;
        public static final int kakao_profile_boxbg = 2131230881;
        public static final int kakaoaccount_icon = 2131230882;
        public static final int kakaostory_icon = 2131230883;
        public static final int kakaotalk_icon = 2131230884;

        private drawable() {}
    }

    public static final class id {
        public static final int activity_kakao_navi_web_view = 2131296410;
        public static final int kakao_login_activity_progress_bar = 2131296525;
        public static final int navi_web_view = 2131296555;

        private id() {}
    }

    public static final class layout {
        public static final int activity_kakao_navi_web_view = 2131492915;
        public static final int kakao_internal_login_activity = 2131492955;
        public static final int kakao_login_layout = 2131492956;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131689519;
        public static final int com_kakao_account_cancel = 2131689558;
        public static final int com_kakao_account_cancel_tts = 2131689559;
        public static final int com_kakao_cancel_button = 2131689560;
        public static final int com_kakao_confirm_logout = 2131689561;
        public static final int com_kakao_confirm_unlink = 2131689562;
        public static final int com_kakao_kakaostory_account = 2131689563;
        public static final int com_kakao_kakaostory_account_tts = 2131689564;
        public static final int com_kakao_kakaotalk_account = 2131689565;
        public static final int com_kakao_kakaotalk_account_tts = 2131689566;
        public static final int com_kakao_login_button = 2131689567;
        public static final int com_kakao_login_button_tts = 2131689568;
        public static final int com_kakao_logout_button = 2131689569;
        public static final int com_kakao_ok_button = 2131689570;
        public static final int com_kakao_other_kakaoaccount = 2131689571;
        public static final int com_kakao_other_kakaoaccount_tts = 2131689572;
        public static final int com_kakao_profile_nickname = 2131689573;
        public static final int com_kakao_profile_userId = 2131689574;
        public static final int com_kakao_tokeninfo_button = 2131689575;
        public static final int com_kakao_unlink_button = 2131689576;

        private string() {}
    }
}
