package com.fenvimex.davinciquest;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int twitter_icon=0x7f020001;
    }
    public static final class id {
        public static final int FeaturedAppProgressBar=0x7f050005;
        public static final int FeaturedAppWebView=0x7f050004;
        public static final int LinearLayout01=0x7f050002;
        public static final int OfferProgressBar=0x7f050007;
        public static final int RelativeLayout01=0x7f050003;
        public static final int adwhirl_layout=0x7f050001;
        public static final int main=0x7f050000;
        public static final int offersWebView=0x7f050006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int tapjoy_featured_app_web_view=0x7f030001;
        public static final int tapjoy_offers_web_view=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int quit_game_title_cancel=0x7f040004;
        public static final int quit_game_title_desc=0x7f040002;
        public static final int quit_game_title_menu=0x7f040001;
        public static final int quit_game_title_ok=0x7f040003;
        public static final int store_market=0x7f040008;
        public static final int store_paypal=0x7f040007;
        public static final int str_cancel=0x7f040006;
        public static final int str_ok=0x7f040005;
    }
}
