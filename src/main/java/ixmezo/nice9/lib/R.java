package ixmezo.nice9.lib;

public final class R {
    public static final class attr {
        public static final int layoutManager = 0x7f010200;
        public static final int nice9_candrag = 0x7f0101a9;
        public static final int nice9_itemMargin = 0x7f0101aa;
        public static final int nice9_tipBgColor = 0x7f0101ad;
        public static final int nice9_tipBgDrawable = 0x7f0101ae;
        public static final int nice9_tipColor = 0x7f0101ac;
        public static final int nice9_tipText = 0x7f0101ab;
        public static final int reverseLayout = 0x7f010202;
        public static final int spanCount = 0x7f010201;
        public static final int stackFromEnd = 0x7f010203;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f090081;
    }
    public static final class id {
        public static final int item_mulit_image = 0x7f0e00bc;
        public static final int drag_recycler = 0x7f0e00d5;
        public static final int drag_tip = 0x7f0e00d6;

        public static final int item_touch_helper_previous_elevation = 0x7f0e0005;
        public static final int tag_layout_helper_bg = 0x7f0e0009;
    }
    public static final class layout {
        public static final int item_mulit_image = 0x7f040032;
        public static final int view_imagemulit_layout = 0x7f040047;
    }
    public static final class string {
        public static final int app_name = 0x7f070015;
    }
    public static final class styleable {
        public static final int[] ImageNice9Layout = { 0x7f0101a9, 0x7f0101aa, 0x7f0101ab, 0x7f0101ac, 0x7f0101ad, 0x7f0101ae };
        public static final int ImageNice9Layout_nice9_candrag = 0;
        public static final int ImageNice9Layout_nice9_itemMargin = 1;
        public static final int ImageNice9Layout_nice9_tipBgColor = 4;
        public static final int ImageNice9Layout_nice9_tipBgDrawable = 5;
        public static final int ImageNice9Layout_nice9_tipColor = 3;
        public static final int ImageNice9Layout_nice9_tipText = 2;
        public static final int[] RecyclerView = { 0x010100c4, 0x010100f1, 0x7f010200, 0x7f010201, 0x7f010202, 0x7f010203 };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
