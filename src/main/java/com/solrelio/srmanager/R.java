package com.solrelio.srmanager;

public final class R {
    public static final class raw {
        public static final int hbg_en_us_sfs_autorization_pruned_search_am = com.solrelio.weblink.sdk.R.raw.hbg_en_us_sfs_autorization_pruned_search_am;
        public static final int hbg_en_us_sfs_delivery04_pruned_search_9 = com.solrelio.weblink.sdk.R.raw.hbg_en_us_sfs_delivery04_pruned_search_9;
        public static final int lts_en_us_9_5_2b = com.solrelio.weblink.sdk.R.raw.lts_en_us_9_5_2b;
        public static final int nn_en_us_mfcc_16k_15_250_v5_1_1 = com.solrelio.weblink.sdk.R.raw.nn_en_us_mfcc_16k_15_250_v5_1_1;
    }

    public static final class id {
        public static final int time = com.solrelio.weblink.sdk.R.id.time;
    }

    public static final class string {
        public static final int app_name = com.solrelio.weblink.sdk.R.string.app_name;
    }

    public static final class drawable {
        public static final int ic_launcher = com.solrelio.weblink.sdk.R.drawable.ic_launcher;
    }

    public static final class style {

        public static final int AppBaseTheme = com.solrelio.weblink.sdk.R.style.AppBaseTheme;

        public static final int AppTheme = com.solrelio.weblink.sdk.R.style.AppTheme;
    }
}
