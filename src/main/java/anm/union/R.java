package anm.union;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int anm_anim_bulletin_hide = 0x7f010000;
        public static final int anm_anim_bulletin_show = 0x7f010001;
        public static final int anm_anim_login_hide = 0x7f010002;
        public static final int anm_anim_login_hide_left2right = 0x7f010003;
        public static final int anm_anim_login_hide_right2left = 0x7f010004;
        public static final int anm_anim_login_hide_top2bottom = 0x7f010005;
        public static final int anm_anim_login_show = 0x7f010006;
        public static final int anm_anim_login_show_left2right = 0x7f010007;
        public static final int anm_anim_login_show_right2left = 0x7f010008;
        public static final int anm_anim_login_show_top2bottom = 0x7f010009;
        public static final int anm_anim_top_tips_hide = 0x7f01000a;
        public static final int anm_anim_top_tips_show = 0x7f01000b;
        public static final int anm_anim_user_center_hide = 0x7f01000c;
        public static final int anm_anim_user_center_show = 0x7f01000d;
        public static final int anm_pay_anim_pop_win_hide = 0x7f01000e;
        public static final int anm_pay_anim_pop_win_show = 0x7f01000f;
    }

    public static final class drawable {
        private drawable() {}

        public static final int anm_account = 0x7f020000;
        public static final int anm_agreement_check = 0x7f020001;
        public static final int anm_agreement_not_check = 0x7f020002;
        public static final int anm_alipay_bg = 0x7f020003;
        public static final int anm_alipay_icon = 0x7f020004;
        public static final int anm_arrow_down = 0x7f020005;
        public static final int anm_arrow_up = 0x7f020006;
        public static final int anm_bg_btn_back = 0x7f020007;
        public static final int anm_bg_btn_pay_corner = 0x7f020008;
        public static final int anm_bg_btn_pay_voucher_more = 0x7f020009;
        public static final int anm_bg_btn_ripper = 0x7f02000a;
        public static final int anm_bg_confirm_title_corner = 0x7f02000b;
        public static final int anm_bg_corner = 0x7f02000c;
        public static final int anm_bg_dotted_line = 0x7f02000d;
        public static final int anm_bg_exit_view_cancel = 0x7f02000e;
        public static final int anm_bg_exit_view_confirm = 0x7f02000f;
        public static final int anm_bg_login_corner = 0x7f020010;
        public static final int anm_bg_login_view_switch_account = 0x7f020011;
        public static final int anm_bg_login_view_user_default_icon = 0x7f020012;
        public static final int anm_bg_pay_type_corner = 0x7f020013;
        public static final int anm_bg_pay_type_wx = 0x7f020014;
        public static final int anm_bg_pay_type_zfb = 0x7f020015;
        public static final int anm_bg_pay_voucher_bg_enable = 0x7f020016;
        public static final int anm_bg_pay_voucher_bg_selector = 0x7f020017;
        public static final int anm_bg_pay_voucher_bg_unable = 0x7f020018;
        public static final int anm_bg_rb_checked = 0x7f020019;
        public static final int anm_bg_rb_unchecked = 0x7f02001a;
        public static final int anm_call = 0x7f02001b;
        public static final int anm_clear = 0x7f02001c;
        public static final int anm_close = 0x7f02001d;
        public static final int anm_float = 0x7f02001e;
        public static final int anm_float_customer = 0x7f02001f;
        public static final int anm_float_shape = 0x7f020020;
        public static final int anm_incre_update_icon = 0x7f020021;
        public static final int anm_logo = 0x7f020022;
        public static final int anm_orange_phone = 0x7f020023;
        public static final int anm_password = 0x7f020024;
        public static final int anm_password_hide = 0x7f020025;
        public static final int anm_password_show = 0x7f020026;
        public static final int anm_password_tint = 0x7f020027;
        public static final int anm_password_toggle = 0x7f020028;
        public static final int anm_pay_back = 0x7f020029;
        public static final int anm_pay_bg = 0x7f02002a;
        public static final int anm_pay_card_item_bg = 0x7f02002b;
        public static final int anm_pay_card_item_use_bg = 0x7f02002c;
        public static final int anm_pay_close = 0x7f02002d;
        public static final int anm_pay_line = 0x7f02002e;
        public static final int anm_pay_submit_bg = 0x7f02002f;
        public static final int anm_pay_voucher_rb_checked = 0x7f020030;
        public static final int anm_pay_voucher_rb_selector = 0x7f020031;
        public static final int anm_pay_voucher_rb_unchecked = 0x7f020032;
        public static final int anm_pay_wechat = 0x7f020033;
        public static final int anm_rb_selector = 0x7f020034;
        public static final int anm_rmb_icon = 0x7f020035;
        public static final int anm_selector_checkbox_agreement = 0x7f020036;
        public static final int anm_selector_code_bg = 0x7f020037;
        public static final int anm_selector_color_text = 0x7f020038;
        public static final int anm_shape_button_cancel_bg = 0x7f020039;
        public static final int anm_shape_button_enter_bg = 0x7f02003a;
        public static final int anm_shape_button_quick_bg = 0x7f02003b;
        public static final int anm_shape_float_close_bg = 0x7f02003c;
        public static final int anm_shape_float_expend_bg = 0x7f02003d;
        public static final int anm_shape_input_bg = 0x7f02003e;
        public static final int anm_shape_item_history = 0x7f02003f;
        public static final int anm_shape_listview_history = 0x7f020040;
        public static final int anm_shape_login_bg = 0x7f020041;
        public static final int anm_shape_message_bg = 0x7f020042;
        public static final int anm_shape_point = 0x7f020043;
        public static final int anm_shape_quick_account_bg = 0x7f020044;
        public static final int anm_shape_quit_btn_bg = 0x7f020045;
        public static final int anm_shape_top_tips_bg = 0x7f020046;
        public static final int anm_shortcut_btn_bg_left = 0x7f020047;
        public static final int anm_shortcut_btn_bg_right = 0x7f020048;
        public static final int anm_shortcut_btn_layout_bg = 0x7f020049;
        public static final int anm_success_account = 0x7f02004a;
        public static final int anm_update_btn_cornor_light = 0x7f02004b;
        public static final int anm_update_btn_cornor_unlight = 0x7f02004c;
        public static final int anm_verify_code = 0x7f02004d;
        public static final int anm_wechat_bg = 0x7f02004e;
    }

    public static final class id {
        private id() {}

        public static final int anm_btn_close = 0x7f030000;
        public static final int anm_btn_close_area = 0x7f030001;
        public static final int anm_confirm_btn_cancel = 0x7f030002;
        public static final int anm_confirm_btn_ok = 0x7f030003;
        public static final int anm_confirm_message = 0x7f030004;
        public static final int anm_confirm_title = 0x7f030005;
        public static final int anm_login_tip_logging_in = 0x7f030006;
        public static final int anm_login_tv_sw_account = 0x7f030007;
        public static final int anm_login_user_icon = 0x7f030008;
        public static final int anm_tv_title = 0x7f030009;
        public static final int bg_btn_back = 0x7f03000a;
        public static final int bg_btn_call = 0x7f03000b;
        public static final int bg_btn_cancel = 0x7f03000c;
        public static final int bg_btn_close = 0x7f03000d;
        public static final int bg_btn_confirm = 0x7f03000e;
        public static final int bg_btn_enter = 0x7f03000f;
        public static final int bg_btn_negative = 0x7f030010;
        public static final int bg_btn_ok = 0x7f030011;
        public static final int bg_btn_phone = 0x7f030012;
        public static final int bg_btn_positive = 0x7f030013;
        public static final int bg_btn_read = 0x7f030014;
        public static final int bg_btn_verify_code = 0x7f030015;
        public static final int bg_clear = 0x7f030016;
        public static final int bg_clear2 = 0x7f030017;
        public static final int bg_code_input = 0x7f030018;
        public static final int bg_content = 0x7f030019;
        public static final int bg_et_code = 0x7f03001a;
        public static final int bg_et_phone = 0x7f03001b;
        public static final int bg_et_pwd = 0x7f03001c;
        public static final int bg_game_account = 0x7f03001d;
        public static final int bg_game_name = 0x7f03001e;
        public static final int bg_game_pwd = 0x7f03001f;
        public static final int bg_game_tips = 0x7f030020;
        public static final int bg_icon_code = 0x7f030021;
        public static final int bg_icon_phone = 0x7f030022;
        public static final int bg_icon_pwd = 0x7f030023;
        public static final int bg_imageview = 0x7f030024;
        public static final int bg_iv_more = 0x7f030025;
        public static final int bg_listview = 0x7f030026;
        public static final int bg_ll = 0x7f030027;
        public static final int bg_ll_agreement = 0x7f030028;
        public static final int bg_logo = 0x7f030029;
        public static final int bg_phone_input = 0x7f03002a;
        public static final int bg_progress = 0x7f03002b;
        public static final int bg_progress_des = 0x7f03002c;
        public static final int bg_pwd_input = 0x7f03002d;
        public static final int bg_textview = 0x7f03002e;
        public static final int bg_tg_look = 0x7f03002f;
        public static final int bg_tv_agreement = 0x7f030030;
        public static final int bg_tv_connectkf = 0x7f030031;
        public static final int bg_tv_forget = 0x7f030032;
        public static final int bg_tv_message = 0x7f030033;
        public static final int bg_tv_quick = 0x7f030034;
        public static final int bg_tv_user = 0x7f030035;
        public static final int bg_webview = 0x7f030036;
        public static final int btn_submit = 0x7f030037;
        public static final int checkBox = 0x7f030038;
        public static final int et_account = 0x7f030043;
        public static final int et_pwd = 0x7f030045;
        public static final int gz_iv_back = 0x7f030046;
        public static final int imageView = 0x7f030047;
        public static final int listview = 0x7f030048;
        public static final int privacy = 0x7f03004a;
        public static final int progressBar = 0x7f03004b;
        public static final int relativeLayout = 0x7f03004c;
        public static final int rl1 = 0x7f03004d;
        public static final int tv1 = 0x7f03004e;
        public static final int tv11 = 0x7f03004f;
        public static final int tv2 = 0x7f030050;
        public static final int tv_agreement = 0x7f030051;
        public static final int tv_other = 0x7f030052;
        public static final int tv_phone = 0x7f030053;
        public static final int tv_privacy = 0x7f030054;
        public static final int web_content = 0x7f030055;
        public static final int webview = 0x7f030056;
    }

    public static final class layout {
        private layout() {}

        public static final int anm_account_view = 0x7f040001;
        public static final int anm_agreement_view = 0x7f040002;
        public static final int anm_confirm_dialog = 0x7f040003;
        public static final int anm_exit_normal_view = 0x7f040004;
        public static final int anm_float_expend = 0x7f040005;
        public static final int anm_loading_view = 0x7f040006;
        public static final int anm_login_agreement_view = 0x7f040007;
        public static final int anm_login_auto_phone_view = 0x7f040008;
        public static final int anm_login_forgetpwd_view = 0x7f040009;
        public static final int anm_login_history_item = 0x7f04000a;
        public static final int anm_login_history_popwin = 0x7f04000b;
        public static final int anm_login_phone_view = 0x7f04000c;
        public static final int anm_login_quick_view = 0x7f04000d;
        public static final int anm_login_tip_top_view = 0x7f04000e;
        public static final int anm_login_user_view = 0x7f04000f;
        public static final int anm_message_view = 0x7f040010;
        public static final int anm_new_pay_view = 0x7f040011;
        public static final int anm_pay_view = 0x7f040012;
        public static final int anm_real_name_view = 0x7f040013;
        public static final int anm_splash = 0x7f040014;
        public static final int anm_splash_view = 0x7f040015;
        public static final int anm_strong_update_view = 0x7f040016;
        public static final int anm_title_view = 0x7f040017;
    }

    public static final class style {
        private style() {}

        public static final int bg_popwin_bulletin_anim_style = 0x7f050000;
        public static final int bg_popwin_pay_anim_style = 0x7f050001;
        public static final int bg_popwin_toptips_anim_style = 0x7f050002;
        public static final int bg_popwin_user_center_anim_style = 0x7f050003;
    }

    public static final class xml {
        private xml() {}

        public static final int anm_filepath = 0x7f060000;
        public static final int file_paths = 0x7f060001;
    }
}
