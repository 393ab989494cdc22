package com.qn.dmxy.yijie;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int game_bg=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int loading=0x7f020002;
        public static final int loading_bg=0x7f020003;
        public static final int notification_icon=0x7f020004;
    }
    public static final class id {
        public static final int loading=0x7f060000;
        public static final int percentage=0x7f060001;
        public static final int textView2=0x7f060002;
    }
    public static final class layout {
        public static final int activity_init=0x7f030000;
        public static final int activity_main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040014;
        public static final int copy_error_comfig_msg=0x7f040011;
        public static final int download_dialog_title=0x7f04000e;
        public static final int download_wait_msg=0x7f04000f;
        public static final int endgame_btn_str=0x7f040002;
        public static final int error_msg_install_fail=0x7f040012;
        public static final int error_msg_tittle=0x7f040003;
        public static final int ignore_btn_str=0x7f04000d;
        public static final int mk_res_dir_error_msg=0x7f040007;
        public static final int no_net_msg=0x7f040004;
        public static final int no_sdcard_msg=0x7f040005;
        public static final int pay_error_msg=0x7f040010;
        public static final int read_only_sdcard_msg=0x7f040006;
        public static final int retry_btn_str=0x7f040000;
        public static final int set_btn_str=0x7f040001;
        public static final int unzipRes=0x7f040013;
        public static final int update_comfig_msg=0x7f04000a;
        public static final int update_comfig_title=0x7f040008;
        public static final int update_error_msg=0x7f040009;
        public static final int update_no_btn=0x7f04000c;
        public static final int update_yes_btn=0x7f04000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
