/*
 * Gives the package one place to read resource ids from. Each nested class mirrors the R class for
 * the same resource type, and each field copies the int of the R entry with the same name. Code in
 * the package writes AppResources.layout.ease_fragment_chat rather than reading R directly, so
 * this list is exactly the set of resources that code can reach this way. A field compiles only
 * while its R entry exists, so removing or renaming a resource makes this class fail to build
 * until the line is changed to match.
 */
package com.calroria;

// The resources that com.calroria reads by these names; each is its entry in R.
public final class AppResources {
    /**
     * Animation resources, held as the same ints R.anim holds. Any other R.anim entry has to be
     * added here under the same name before code in the package can read it through this class.
     */
    public static final class anim {
        public static final int em_back_left_in = R.anim.em_back_left_in;
        public static final int em_back_right_out = R.anim.em_back_right_out;
    }
    /**
     * Four color ids copied from R.color. Each is a resource id, not a color value, so a caller
     * still has to resolve it through the resources of a Context before drawing with it.
     */
    public static final class color {
        public static final int holo_blue_bright = R.color.holo_blue_bright;
        public static final int holo_green_light = R.color.holo_green_light;
        public static final int holo_orange_light = R.color.holo_orange_light;
        public static final int holo_red_light = R.color.holo_red_light;
    }
    /**
     * Drawable ids copied from R.drawable; as with the other classes, the int is a key for a
     * resources lookup, not an image.
     */
    public static final class drawable {
        public static final int ease_delete_expression = R.drawable.ease_delete_expression;
        /**
         * The ease_record_animate fields run from 01 to 14 with no gap. A new frame needs both its
         * drawable and a field here with the next number.
         */
        public static final int ease_record_animate_01 = R.drawable.ease_record_animate_01;
        public static final int ease_record_animate_02 = R.drawable.ease_record_animate_02;
        public static final int ease_record_animate_03 = R.drawable.ease_record_animate_03;
        public static final int ease_record_animate_04 = R.drawable.ease_record_animate_04;
        public static final int ease_record_animate_05 = R.drawable.ease_record_animate_05;
        public static final int ease_record_animate_06 = R.drawable.ease_record_animate_06;
        public static final int ease_record_animate_07 = R.drawable.ease_record_animate_07;
        public static final int ease_record_animate_08 = R.drawable.ease_record_animate_08;
        public static final int ease_record_animate_09 = R.drawable.ease_record_animate_09;
        public static final int ease_record_animate_10 = R.drawable.ease_record_animate_10;
        public static final int ease_record_animate_11 = R.drawable.ease_record_animate_11;
        public static final int ease_record_animate_12 = R.drawable.ease_record_animate_12;
        public static final int ease_record_animate_13 = R.drawable.ease_record_animate_13;
        public static final int ease_record_animate_14 = R.drawable.ease_record_animate_14;
        public static final int ease_recording_text_hint_bg = R.drawable.ease_recording_text_hint_bg;
        /**
         * ee_1 is the icon EaseChatFragment gives its single emoji group when it builds the menu.
         * ee_2 to ee_8 are exposed under the same naming, but the chat fragment reads none of
         * them.
         */
        public static final int ee_1 = R.drawable.ee_1;
        public static final int ee_2 = R.drawable.ee_2;
        public static final int ee_3 = R.drawable.ee_3;
        public static final int ee_4 = R.drawable.ee_4;
        public static final int ee_5 = R.drawable.ee_5;
        public static final int ee_6 = R.drawable.ee_6;
        public static final int ee_7 = R.drawable.ee_7;
        public static final int ee_8 = R.drawable.ee_8;
        public static final int icon_add_group_person = R.drawable.icon_add_group_person;
        public static final int im_notice = R.drawable.im_notice;
    }
    /**
     * View ids, each the same int that R.id assigns. findViewById with one of these finds the view
     * whose layout declares the matching id name.
     */
    public static final class id {
        public static final int action_settings = R.id.action_settings;
        public static final int alert_message = R.id.alert_message;
        public static final int btn0 = R.id.btn0;
        public static final int btn1 = R.id.btn1;
        public static final int btnAddFriend = R.id.btnAddFriend;
        public static final int btnBlacklist = R.id.btnBlacklist;
        public static final int btnCenter = R.id.btnCenter;
        public static final int btnLeft = R.id.btnLeft;
        public static final int btnLogin = R.id.btnLogin;
        public static final int btnOk = R.id.btnOk;
        public static final int btnRemove = R.id.btnRemove;
        public static final int btnRight = R.id.btnRight;
        public static final int btnSearch = R.id.btnSearch;
        public static final int btnSendMsg = R.id.btnSendMsg;
        public static final int btn_cancel = R.id.btn_cancel;
        /**
         * EaseChatFragment toggles the emoji menu between visible and gone when the view with this
         * id is clicked.
         */
        public static final int btn_emoji = R.id.btn_emoji;
        public static final int btn_ok = R.id.btn_ok;
        /**
         * The send button of the chat layout; its click handler in EaseChatFragment sends the
         * typed text only when it is not blank.
         */
        public static final int btn_send = R.id.btn_send;
        /**
         * EaseChatFragment hands every touch on this view to the voice recorder, which decides
         * whether the event is consumed.
         */
        public static final int btn_voice = R.id.btn_voice;
        public static final int cb_member_inviter = R.id.cb_member_inviter;
        public static final int cb_public = R.id.cb_public;
        public static final int cicImageview = R.id.cicImageview;
        public static final int contactView = R.id.contactView;
        public static final int container = R.id.container;
        public static final int easeTitleBar = R.id.easeTitleBar;
        public static final int edIntroduction = R.id.edIntroduction;
        public static final int edKeyword = R.id.edKeyword;
        public static final int edName = R.id.edName;
        public static final int edPassword = R.id.edPassword;
        public static final int edReason = R.id.edReason;
        public static final int edUsername = R.id.edUsername;
        /**
         * Found in the chat layout and cast to EaseEmojiconMenu, so the view declared with this id
         * has to be that type or the cast fails at runtime.
         */
        public static final int emoji_menu = R.id.emoji_menu;
        /**
         * Cast to EditText by EaseChatFragment; emoji spans are appended to it and delete key
         * events are sent to it.
         */
        public static final int et_sendmessage = R.id.et_sendmessage;
        public static final int gridview = R.id.gridview;
        public static final int imTitleTabBar = R.id.imTitleTabBar;
        public static final int image = R.id.image;
        public static final int imageview = R.id.imageview;
        public static final int ivAvatar = R.id.ivAvatar;
        public static final int ivCheck = R.id.ivCheck;
        public static final int iv_expression = R.id.iv_expression;
        public static final int layoutSearch = R.id.layoutSearch;
        public static final int left_layout = R.id.left_layout;
        /**
         * The chat layout's message list. EaseChatFragment casts the view with this id to
         * EaseChatMessageList, so a plain ListView under this id would throw ClassCastException
         * when initView runs.
         */
        public static final int list = R.id.list;
        public static final int listview = R.id.listview;
        public static final int lvConversation = R.id.lvConversation;
        public static final int lyNewMsg = R.id.lyNewMsg;
        public static final int mic_image = R.id.mic_image;
        public static final int msg_status = R.id.msg_status;
        public static final int percentage = R.id.percentage;
        public static final int progress_bar = R.id.progress_bar;
        public static final int recording_hint = R.id.recording_hint;
        public static final int second_desc = R.id.second_desc;
        public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
        public static final int textview = R.id.textview;
        public static final int title = R.id.title;
        public static final int title_bar = R.id.title_bar;
        public static final int tvArea = R.id.tvArea;
        public static final int tvContent = R.id.tvContent;
        public static final int tvCost = R.id.tvCost;
        public static final int tvDes = R.id.tvDes;
        public static final int tvEx = R.id.tvEx;
        public static final int tvFrom = R.id.tvFrom;
        public static final int tvHelpMsg = R.id.tvHelpMsg;
        public static final int tvIntroduction = R.id.tvIntroduction;
        public static final int tvName = R.id.tvName;
        public static final int tvNickName = R.id.tvNickName;
        public static final int tvProjectName = R.id.tvProjectName;
        public static final int tvSearch = R.id.tvSearch;
        public static final int tvState = R.id.tvState;
        public static final int tvTab0 = R.id.tvTab0;
        public static final int tvTab1 = R.id.tvTab1;
        public static final int tvTime = R.id.tvTime;
        public static final int tvUnread = R.id.tvUnread;
        public static final int tv_chatcontent = R.id.tv_chatcontent;
        public static final int tv_file_name = R.id.tv_file_name;
        public static final int tv_file_size = R.id.tv_file_size;
        public static final int tv_file_state = R.id.tv_file_state;
        public static final int tv_name = R.id.tv_name;
        public static final int vCheck = R.id.vCheck;
        public static final int vDir = R.id.vDir;
        public static final int vTabCur = R.id.vTabCur;
        /**
         * Cast to EaseVoiceRecorderView in the chat screen; a different view type under this id
         * fails the cast when initView runs.
         */
        public static final int voice_recorder = R.id.voice_recorder;
    }
    /**
     * Layout ids for inflating screens, list rows and dialogs by the names R.layout gives them.
     */
    public static final class layout {
        public static final int activity_im_add_group_person = R.layout.activity_im_add_group_person;
        public static final int activity_im_chat = R.layout.activity_im_chat;
        public static final int activity_im_contact_change = R.layout.activity_im_contact_change;
        public static final int activity_im_join_group = R.layout.activity_im_join_group;
        public static final int activity_im_login = R.layout.activity_im_login;
        public static final int activity_im_new_group = R.layout.activity_im_new_group;
        public static final int activity_im_user_detail = R.layout.activity_im_user_detail;
        public static final int activity_main = R.layout.activity_main;
        public static final int activity_test = R.layout.activity_test;
        public static final int ease_alert_dialog = R.layout.ease_alert_dialog;
        /**
         * Inflated by EaseChatFragment.onCreateView without attaching it to the container. It has
         * to declare list, et_sendmessage, voice_recorder, emoji_menu, btn_send, btn_emoji and
         * btn_voice, because initView looks each one up and uses it without a null check.
         */
        public static final int ease_fragment_chat = R.layout.ease_fragment_chat;
        public static final int ease_row_ai_help = R.layout.ease_row_ai_help;
        public static final int ease_row_big_expression = R.layout.ease_row_big_expression;
        public static final int ease_row_expression = R.layout.ease_row_expression;
        public static final int ease_row_help_what = R.layout.ease_row_help_what;
        public static final int ease_row_message = R.layout.ease_row_message;
        public static final int ease_row_received_bigexpression = R.layout.ease_row_received_bigexpression;
        public static final int ease_row_received_file = R.layout.ease_row_received_file;
        public static final int ease_row_sent_bigexpression = R.layout.ease_row_sent_bigexpression;
        public static final int ease_row_sent_file = R.layout.ease_row_sent_file;
        public static final int ease_row_yue = R.layout.ease_row_yue;
        public static final int ease_widget_voice_recorder = R.layout.ease_widget_voice_recorder;
        public static final int expandable_listview = R.layout.expandable_listview;
        public static final int grid_item_group_person = R.layout.grid_item_group_person;
        public static final int grid_item_pick_person = R.layout.grid_item_pick_person;
        public static final int im_fragment_main = R.layout.im_fragment_main;
        public static final int im_merge_contact = R.layout.im_merge_contact;
        public static final int im_search_bar = R.layout.im_search_bar;
        public static final int im_title_tab_bar = R.layout.im_title_tab_bar;
        public static final int list_header_friend_search = R.layout.list_header_friend_search;
        public static final int list_header_search = R.layout.list_header_search;
        public static final int list_item_blacklist = R.layout.list_item_blacklist;
        public static final int list_item_contact_change = R.layout.list_item_contact_change;
        public static final int list_item_conversation = R.layout.list_item_conversation;
        public static final int list_item_friends = R.layout.list_item_friends;
        public static final int list_item_group = R.layout.list_item_group;
        public static final int list_item_search_usr = R.layout.list_item_search_usr;
    }
    /**
     * A single menu resource, main, copied from R.menu.
     */
    public static final class menu {
        public static final int main = R.menu.main;
    }
    /**
     * String ids; a caller turns one into text through the resources of a Context, which picks the
     * translation for the current locale.
     */
    public static final class string {
        public static final int Open_group_members_invited = R.string.Open_group_members_invited;
        public static final int Recording_without_permission = R.string.Recording_without_permission;
        public static final int Send_voice_need_sdcard_support = R.string.Send_voice_need_sdcard_support;
        public static final int The_recording_time_is_too_short = R.string.The_recording_time_is_too_short;
        public static final int invite_join_group = R.string.invite_join_group;
        public static final int join_need_owner_approval = R.string.join_need_owner_approval;
        public static final int move_up_to_cancel = R.string.move_up_to_cancel;
        public static final int recoding_fail = R.string.recoding_fail;
        public static final int recoding_permission_fail = R.string.recoding_permission_fail;
        public static final int recoding_storage_fail = R.string.recoding_storage_fail;
        public static final int release_to_cancel = R.string.release_to_cancel;
        public static final int send_failure_please = R.string.send_failure_please;
    }
}
