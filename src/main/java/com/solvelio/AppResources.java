/*
 * Gathers resource ids from this package's R into nested holders by kind (layouts, view ids,
 * animations, dimensions, styles, strings and drawables), so other code reaches them through one
 * class. Each constant copies its R field when its holder class loads. Renaming or removing a
 * resource makes the build fail here.
 */
package com.solvelio;

// The resources that com.solvelio reads by these names; each is its entry in R.
public final class AppResources {
    /**
     * Layout ids, as passed to setContentView or an inflater.
     */
    public static final class LayoutRes {
        /**
         * Each field has the same name as its R field, so a reference can swap the R. prefix for
         * the holder class without other changes.
         */
        public static final int activity_d_web_normal = R.layout.activity_d_web_normal;
        public static final int activity_guide = R.layout.activity_guide;
        public static final int activity_input_server_ip = R.layout.activity_input_server_ip;
        public static final int activity_photo_browser = R.layout.activity_photo_browser;
        public static final int activity_select_photos = R.layout.activity_select_photos;
        public static final int activity_select_photos_folder = R.layout.activity_select_photos_folder;
        public static final int activity_tab_main = R.layout.activity_tab_main;
        public static final int activity_update = R.layout.activity_update;
        public static final int activity_web = R.layout.activity_web;
        public static final int activity_web_normal = R.layout.activity_web_normal;
        public static final int dlg_listview = R.layout.dlg_listview;
        public static final int dlg_listview_item = R.layout.dlg_listview_item;
        public static final int dlg_select_view = R.layout.dlg_select_view;
        public static final int dlg_two_time_select = R.layout.dlg_two_time_select;
        public static final int fragment_tab = R.layout.fragment_tab;
        public static final int grid_select_photo_item = R.layout.grid_select_photo_item;
        public static final int list_select_photo_folder_item = R.layout.list_select_photo_folder_item;
        public static final int view_progressbar = R.layout.view_progressbar;
        public static final int view_web_other_loading = R.layout.view_web_other_loading;
    }
    /**
     * View ids; listView and listview are two separate fields because names are case-sensitive.
     */
    public static final class IdRes {
        public static final int TAG1234 = R.id.TAG1234;
        public static final int actionbar = R.id.actionbar;
        public static final int animation_iv = R.id.animation_iv;
        public static final int bottomTab = R.id.bottomTab;
        public static final int btnCancel = R.id.btnCancel;
        public static final int btnOK = R.id.btnOK;
        public static final int button = R.id.button;
        /**
         * edIp0 to edIp3 are four separate ids, one per field.
         */
        public static final int edIp0 = R.id.edIp0;
        public static final int edIp1 = R.id.edIp1;
        public static final int edIp2 = R.id.edIp2;
        public static final int edIp3 = R.id.edIp3;
        public static final int fragment_container = R.id.fragment_container;
        public static final int gridView = R.id.gridView;
        /**
         * hyHeadWebFrame and hyWebFrame are distinct ids and can name different views in one
         * layout.
         */
        public static final int hyHeadWebFrame = R.id.hyHeadWebFrame;
        public static final int hyWebFrame = R.id.hyWebFrame;
        public static final int imageView = R.id.imageView;
        public static final int ivBack = R.id.ivBack;
        public static final int ivBg = R.id.ivBg;
        public static final int ivCheck = R.id.ivCheck;
        public static final int ivFailLoad = R.id.ivFailLoad;
        public static final int listView = R.id.listView;
        public static final int listview = R.id.listview;
        public static final int lyCheck = R.id.lyCheck;
        public static final int lyContent = R.id.lyContent;
        public static final int npEndHour = R.id.npEndHour;
        public static final int npEndMin = R.id.npEndMin;
        public static final int npStartHour = R.id.npStartHour;
        public static final int npStartMin = R.id.npStartMin;
        public static final int pointContainer = R.id.pointContainer;
        public static final int sildingFinishLayout = R.id.sildingFinishLayout;
        public static final int textview = R.id.textview;
        public static final int tv = R.id.tv;
        public static final int tvHeader = R.id.tvHeader;
        public static final int tvName = R.id.tvName;
        public static final int tvTitle = R.id.tvTitle;
        public static final int viewPager = R.id.viewPager;
    }
    /**
     * Animation ids, as passed to overridePendingTransition or an animation loader.
     */
    public static final class AnimRes {
        public static final int back_left_in = R.anim.back_left_in;
        public static final int back_right_out = R.anim.back_right_out;
    }
    /**
     * These are dimension resource ids, not pixel sizes; the size itself is read through
     * Resources, such as getDimensionPixelSize.
     */
    public static final class Dimens {
        public static final int bar_height = R.dimen.bar_height;
        public static final int right_btn_width = R.dimen.right_btn_width;
        public static final int right_btn_width_padding = R.dimen.right_btn_width_padding;
    }
    /**
     * Style ids, as given to a dialog or a window.
     */
    public static final class StyleRes {
        public static final int select_dlg_anim = R.style.select_dlg_anim;
        public static final int select_dlg_style = R.style.select_dlg_style;
        public static final int select_dlg_style2 = R.style.select_dlg_style2;
    }
    /**
     * String resource ids; the text itself comes from getString.
     */
    public static final class StringRes {
        public static final int SolveLio = R.string.SolveLio;
        public static final int hyb_preferences = R.string.hyb_preferences;
    }
    /**
     * Drawable ids; unlike the other holders this one has a lowercase name, so it is written
     * AppResources.drawable.
     */
    public static final class drawable {
        public static final int dlg_select_item_background_noshape_selector = R.drawable.dlg_select_item_background_noshape_selector;
        public static final int empty_reload_view = R.drawable.empty_reload_view;
        public static final int icon_back = R.drawable.icon_back;
        public static final int plugin_uex_image_albumset_preselected = R.drawable.plugin_uex_image_albumset_preselected;
        public static final int plugin_uex_image_albumset_selected = R.drawable.plugin_uex_image_albumset_selected;
    }
}
