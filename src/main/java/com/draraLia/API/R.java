package com.draraLia.API;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int push_bottom_in = 2130771998;

        private anim() {
        }
    }

    public static final class attr {
        public static final int background_color = 2130903094;
        public static final int border_color = 2130903103;
        public static final int border_width = 2130903104;
        public static final int text = 2130903467;
        public static final int text_color = 2130903496;
        public static final int text_size = 2130903497;

        private attr() {
        }
    }

    public static final class color {
        public static final int about_gray = 2131034136;
        public static final int black = 2131034151;
        public static final int translucent = 2131034373;
        public static final int transparent = 2131034374;

        private color() {
        }
    }

    public static final class drawable {
        public static final int app_icon = 2131165293;
        public static final int bg_guanggao_vigame = 2131165306;
        public static final int vigame_api_native_close = 2131165751;
        public static final int vigame_circle_view = 2131165753;
        public static final int vigame_fullscreen_video_text_background_blue = 2131165754;
        public static final int vigame_fullscreen_video_text_background_gray = 2131165755;
        public static final int vigame_video_back = 2131165758;
        public static final int vigame_video_close = 2131165759;
        public static final int vigame_volume_off = 2131165760;
        public static final int vigame_volume_off_pre = 2131165761;
        public static final int vigame_volume_on = 2131165762;
        public static final int vigame_volume_on_pre = 2131165763;
        public static final int wbweb_draw_back = 2131165785;
        public static final int wbweb_draw_close = 2131165786;

        private drawable() {
        }
    }

    public static final class id {
        public static final int countDownView = 2131230857;
        public static final int fl_Notch = 2131230889;
        public static final int img_back = 2131230909;
        public static final int img_big = 2131230910;
        public static final int img_close = 2131230912;
        public static final int img_icon = 2131230913;
        public static final int img_log = 2131230916;
        public static final int img_logo = 2131230917;
        public static final int ll_headline = 2131231145;
        public static final int media_container = 2131231151;
        public static final int native_ad_container = 2131231236;
        public static final int plaque_linear_head = 2131231268;
        public static final int rl_plaque_container = 2131231286;
        public static final int tvProgress = 2131231557;
        public static final int tv_btn = 2131231561;
        public static final int tv_desc = 2131231564;
        public static final int tv_skip = 2131231574;
        public static final int tv_tittle = 2131231576;
        public static final int videoView = 2131231585;
        public static final int vigame_bottom_layout = 2131231589;
        public static final int vigame_circle_progress = 2131231590;
        public static final int vigame_img_back = 2131231591;
        public static final int vigame_img_close_voice = 2131231592;
        public static final int vigame_tv_close = 2131231601;
        public static final int vigame_video_play_layout = 2131231602;
        public static final int vigame_video_player = 2131231603;
        public static final int vigame_video_root_layout = 2131231604;
        public static final int vigame_web_layout = 2131231605;
        public static final int vigame_webview = 2131231606;
        public static final int voice_selector = 2131231608;
        public static final int webViewContainer = 2131231621;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_vigame_api = 2131427361;
        public static final int vigame_fullscreen_layout = 2131427662;
        public static final int vigame_native_banner_layout = 2131427663;
        public static final int vigame_native_plaque_layout = 2131427664;
        public static final int vigame_native_plaque_video_layout = 2131427665;
        public static final int vigame_native_reward_video_layout = 2131427666;
        public static final int vigame_video_layout = 2131427668;
        public static final int wb_web_draw_layout = 2131427674;

        private layout() {
        }
    }

    public static final class string {
        public static final int ijkplayer_dummy = 2131624019;
        public static final int vigame_ad = 2131624188;
        public static final int vigame_download_finished = 2131624189;
        public static final int vigame_download_prgress = 2131624190;
        public static final int vigame_downloading = 2131624191;
        public static final int vigame_downloading_app = 2131624192;
        public static final int vigame_downloadstart = 2131624193;
        public static final int vigame_skip = 2131624197;
        public static final int vigame_skip_5s = 2131624198;

        private string() {
        }
    }

    public static final class style {
        public static final int APINativeDialog = 2131689472;
        public static final int Dialog_Translucent_NoTitle = 2131689684;
        public static final int wbDrawThem = 2131690023;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ApiCountDownView_background_color = 0;
        public static final int ApiCountDownView_border_color = 1;
        public static final int ApiCountDownView_border_width = 2;
        public static final int[] ApiCountDownView = new int[]{2130903094, 2130903103, 2130903104, 2130903467, 2130903496, 2130903497};
        public static final int ApiCountDownView_text = 3;
        public static final int ApiCountDownView_text_color = 4;
        public static final int ApiCountDownView_text_size = 5;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int vigame_file_path = 2131820551;

        private xml() {
        }
    }
}
