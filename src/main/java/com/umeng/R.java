package com.umeng;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131952113;
        public static final int umeng_socialize_popup_dialog = 2131952419;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886207;
        public static final int umeng_socialize_sharetodouban = 2131887050;
        public static final int umeng_socialize_sharetolinkin = 2131887051;
        public static final int umeng_socialize_sharetorenren = 2131887052;
        public static final int umeng_socialize_sharetosina = 2131887053;
        public static final int umeng_socialize_sharetotencent = 2131887054;
        public static final int umeng_socialize_sharetotwitter = 2131887055;

        private string() {
        }
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2131493286;
        public static final int umeng_socialize_oauth_dialog = 2131493310;
        public static final int umeng_socialize_share = 2131493311;

        private layout() {
        }
    }

    public static final class id {
        public static final int progress_bar_parent = 2131297229;
        public static final int root = 2131297301;
        public static final int socialize_image_view = 2131297396;
        public static final int socialize_text_view = 2131297397;
        public static final int umeng_back = 2131297767;
        public static final int umeng_del = 2131297768;
        public static final int umeng_image_edge = 2131297769;
        public static final int umeng_share_btn = 2131297770;
        public static final int umeng_share_icon = 2131297771;
        public static final int umeng_socialize_follow = 2131297772;
        public static final int umeng_socialize_follow_check = 2131297773;
        public static final int umeng_socialize_share_bottom_area = 2131297774;
        public static final int umeng_socialize_share_edittext = 2131297775;
        public static final int umeng_socialize_share_titlebar = 2131297776;
        public static final int umeng_socialize_share_word_num = 2131297777;
        public static final int umeng_socialize_titlebar = 2131297778;
        public static final int umeng_title = 2131297779;
        public static final int umeng_web_title = 2131297780;
        public static final int webView = 2131297826;

        private id() {
        }
    }

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2131231700;
        public static final int umeng_socialize_btn_bg = 2131231701;
        public static final int umeng_socialize_copy = 2131231702;
        public static final int umeng_socialize_copyurl = 2131231703;
        public static final int umeng_socialize_delete = 2131231704;
        public static final int umeng_socialize_edit_bg = 2131231705;
        public static final int umeng_socialize_menu_default = 2131231707;
        public static final int umeng_socialize_more = 2131231708;
        public static final int umeng_socialize_share_music = 2131231709;
        public static final int umeng_socialize_share_video = 2131231710;
        public static final int umeng_socialize_share_web = 2131231711;

        private drawable() {
        }
    }
}
