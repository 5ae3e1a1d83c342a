package com.brimedex.android.freepassword;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int primaryTextColor=0x7f010001;
        public static final int secondaryTextColor=0x7f010002;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
    }
    public static final class drawable {
        public static final int btn_code_lock_default=0x7f020000;
        public static final int btn_code_lock_touched=0x7f020001;
        public static final int button_add=0x7f020002;
        public static final int button_background=0x7f020003;
        public static final int button_bar_gradient=0x7f020004;
        public static final int button_bar_gradient_divider=0x7f020005;
        public static final int button_patch=0x7f020006;
        public static final int favicon=0x7f020007;
        public static final int ic_lock_idle_lock=0x7f020008;
        public static final int ic_menu_agenda=0x7f020009;
        public static final int indicator_code_lock_drag_direction_green_up=0x7f02000a;
        public static final int indicator_code_lock_drag_direction_red_up=0x7f02000b;
        public static final int indicator_code_lock_point_area_default=0x7f02000c;
        public static final int indicator_code_lock_point_area_green=0x7f02000d;
        public static final int indicator_code_lock_point_area_red=0x7f02000e;
        public static final int integrated_button_l=0x7f02000f;
        public static final int integrated_button_r=0x7f020010;
        public static final int keyboard_change=0x7f020011;
        public static final int keyboard_default=0x7f020012;
        public static final int loader_1=0x7f020013;
        public static final int loader_10=0x7f020014;
        public static final int loader_11=0x7f020015;
        public static final int loader_12=0x7f020016;
        public static final int loader_2=0x7f020017;
        public static final int loader_3=0x7f020018;
        public static final int loader_4=0x7f020019;
        public static final int loader_5=0x7f02001a;
        public static final int loader_6=0x7f02001b;
        public static final int loader_7=0x7f02001c;
        public static final int loader_8=0x7f02001d;
        public static final int loader_9=0x7f02001e;
        public static final int loader_anim=0x7f02001f;
        public static final int lock_anim=0x7f020020;
        public static final int lock_anim_00=0x7f020021;
        public static final int lock_anim_02=0x7f020022;
        public static final int lock_anim_04=0x7f020023;
        public static final int lock_anim_06=0x7f020024;
        public static final int lock_anim_08=0x7f020025;
        public static final int lock_anim_10=0x7f020026;
        public static final int lock_anim_12=0x7f020027;
        public static final int lock_anim_14=0x7f020028;
        public static final int tiny_password=0x7f020029;
        public static final int title=0x7f02002a;
        public static final int title_bar=0x7f02002b;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f07000f;
        public static final int RelativeLayout01=0x7f070023;
        public static final int ScrollView01=0x7f07000d;
        public static final int TableLayout01=0x7f070010;
        public static final int TextView01=0x7f070025;
        public static final int ad=0x7f07000e;
        public static final int app_icon=0x7f070024;
        public static final int app_title=0x7f07000b;
        public static final int buttonCopyPassword=0x7f07001b;
        public static final int buttonCopyUsername=0x7f070018;
        public static final int button_add=0x7f070029;
        public static final int button_save=0x7f07000c;
        public static final int favicon=0x7f070026;
        public static final int footerLeftButton=0x7f070004;
        public static final int footerRightButton=0x7f070005;
        public static final int footerText=0x7f070003;
        public static final int go=0x7f070015;
        public static final int headerText=0x7f070001;
        public static final int keyboard=0x7f07001f;
        public static final int layout=0x7f070009;
        public static final int listView=0x7f07002a;
        public static final int lockPattern=0x7f070002;
        public static final int lock_anim=0x7f070006;
        public static final int next_button=0x7f070008;
        public static final int notes=0x7f07001d;
        public static final int password=0x7f07001a;
        public static final int skip_button=0x7f070007;
        public static final int status1=0x7f070020;
        public static final int status2=0x7f070022;
        public static final int statusSep=0x7f070021;
        public static final int textNotes=0x7f07001c;
        public static final int textPassword=0x7f070019;
        public static final int textTitle=0x7f070011;
        public static final int textUrl=0x7f070013;
        public static final int textUsername=0x7f070016;
        public static final int title=0x7f070012;
        public static final int title_bar=0x7f07000a;
        public static final int title_label=0x7f070027;
        public static final int topLayout=0x7f070000;
        public static final int url=0x7f070014;
        public static final int username=0x7f070017;
        public static final int username_label=0x7f070028;
        public static final int webview=0x7f07001e;
    }
    public static final class layout {
        public static final int choose_lock_pattern=0x7f030000;
        public static final int choose_lock_pattern_example=0x7f030001;
        public static final int choose_lock_pattern_tutorial=0x7f030002;
        public static final int confirm_lock_pattern=0x7f030003;
        public static final int credential_editor=0x7f030004;
        public static final int help=0x7f030005;
        public static final int keyboard_password_list=0x7f030006;
        public static final int keyboard_screen_unlock=0x7f030007;
        public static final int keyguard_screen_unlock=0x7f030008;
        public static final int not_supported=0x7f030009;
        public static final int noteslist_item=0x7f03000a;
        public static final int password_list=0x7f03000b;
        public static final int password_list_item=0x7f03000c;
    }
    public static final class string {
        public static final int added=0x7f05002f;
        public static final int app_name=0x7f050012;
        public static final int attempts_before_lockout=0x7f05004c;
        public static final int button_add=0x7f050015;
        public static final int button_back=0x7f050017;
        public static final int button_ok=0x7f050016;
        public static final int cancel=0x7f050046;
        public static final int change_keyboard=0x7f050087;
        public static final int clipboard_password_copy_success=0x7f05004b;
        public static final int clipboard_username_copy_success=0x7f05004a;
        public static final int close_keyboard_summary=0x7f050092;
        public static final int close_keyboard_title=0x7f050091;
        public static final int copy_password_label=0x7f050045;
        public static final int copy_password_on_go=0x7f05007d;
        public static final int copy_password_on_go_summary=0x7f05007e;
        public static final int copy_password_on_long_press=0x7f050000;
        public static final int copy_password_on_long_press_summary=0x7f050001;
        public static final int copy_username_label=0x7f050044;
        public static final int default_keyboard=0x7f050086;
        public static final int default_keyboard_does_not_exist=0x7f05008d;
        public static final int default_keyboard_summary=0x7f050090;
        public static final int dialog_delete_database_msg=0x7f050036;
        public static final int dialog_delete_database_title=0x7f050035;
        public static final int dialog_delete_password_entry_msg=0x7f050034;
        public static final int dialog_delete_password_entry_title=0x7f050033;
        public static final int dialog_import_msg=0x7f050038;
        public static final int dialog_import_title=0x7f050037;
        public static final int durationPreferences=0x7f050019;
        public static final int durationPreferencesSummary=0x7f05001a;
        public static final int entries=0x7f050030;
        public static final int error_message=0x7f05003c;
        public static final int error_title=0x7f05003b;
        public static final int exit=0x7f050014;
        public static final int export_csv=0x7f05001d;
        public static final int export_file_error=0x7f050025;
        public static final int export_success=0x7f050026;
        public static final int forgot_password=0x7f050002;
        public static final int general_preferences=0x7f050047;
        public static final int goto_url_label=0x7f050042;
        public static final int help=0x7f050013;
        public static final int ime_name=0x7f050085;
        public static final int import_blank_title=0x7f05002d;
        public static final int import_blank_username=0x7f05002e;
        public static final int import_complete=0x7f050031;
        public static final int import_csv=0x7f05001e;
        public static final int import_delete_csv=0x7f050032;
        public static final int import_error_first_line=0x7f050029;
        public static final int import_file_error=0x7f050027;
        public static final int import_file_missing=0x7f050028;
        public static final int import_no_entries=0x7f05002b;
        public static final int import_not_enough_fields=0x7f05002c;
        public static final int import_progress=0x7f05002a;
        public static final int invalid_url=0x7f050043;
        public static final int keyboard_clear=0x7f050089;
        public static final int keyboard_help=0x7f050088;
        public static final int keyboard_instructions=0x7f05008a;
        public static final int keyboard_new_feature=0x7f05008e;
        public static final int keyboard_not_enabled_dialog=0x7f050004;
        public static final int keyboard_open_app=0x7f050097;
        public static final int keyboard_preferences=0x7f05008f;
        public static final int label_go_key=0x7f050094;
        public static final int label_next_key=0x7f050095;
        public static final int label_send_key=0x7f050096;
        public static final int lock_example_message=0x7f050084;
        public static final int lock_example_title=0x7f050083;
        public static final int lock_intro_message=0x7f050082;
        public static final int lock_settings_title=0x7f05005f;
        public static final int lock_title=0x7f050081;
        public static final int lockpattern_change_lock_pattern_label=0x7f050060;
        public static final int lockpattern_confirm_button_text=0x7f05006c;
        public static final int lockpattern_continue_button_text=0x7f05006f;
        public static final int lockpattern_need_to_confirm=0x7f05006a;
        public static final int lockpattern_need_to_unlock=0x7f050061;
        public static final int lockpattern_need_to_unlock_footer=0x7f050062;
        public static final int lockpattern_need_to_unlock_wrong=0x7f050063;
        public static final int lockpattern_need_to_unlock_wrong_footer=0x7f050064;
        public static final int lockpattern_pattern_confirmed_header=0x7f05006b;
        public static final int lockpattern_pattern_entered_header=0x7f050069;
        public static final int lockpattern_recording_incorrect_too_short=0x7f050068;
        public static final int lockpattern_recording_inprogress=0x7f050067;
        public static final int lockpattern_recording_intro_footer=0x7f050066;
        public static final int lockpattern_recording_intro_header=0x7f050065;
        public static final int lockpattern_restart_button_text=0x7f05006d;
        public static final int lockpattern_retry_button_text=0x7f05006e;
        public static final int lockpattern_settings_change_lock_pattern=0x7f050076;
        public static final int lockpattern_settings_choose_lock_pattern=0x7f050075;
        public static final int lockpattern_settings_enable_summary=0x7f050072;
        public static final int lockpattern_settings_enable_tactile_feedback_title=0x7f050074;
        public static final int lockpattern_settings_enable_title=0x7f050071;
        public static final int lockpattern_settings_enable_visible_pattern_title=0x7f050073;
        public static final int lockpattern_settings_help_how_to_record=0x7f050077;
        public static final int lockpattern_settings_title=0x7f050070;
        public static final int lockpattern_too_many_failed_confirmation_attempts_footer=0x7f050079;
        public static final int lockpattern_too_many_failed_confirmation_attempts_header=0x7f050078;
        public static final int lockscreen_failed_attempts_almost_glogin=0x7f05004e;
        public static final int lockscreen_forgot_pattern_button_text=0x7f050050;
        public static final int lockscreen_glogin_checking_password=0x7f050058;
        public static final int lockscreen_glogin_forgot_pattern=0x7f050051;
        public static final int lockscreen_glogin_instructions=0x7f050053;
        public static final int lockscreen_glogin_invalid_input=0x7f050057;
        public static final int lockscreen_glogin_password_hint=0x7f050055;
        public static final int lockscreen_glogin_submit_button=0x7f050056;
        public static final int lockscreen_glogin_too_many_attempts=0x7f050052;
        public static final int lockscreen_glogin_username_hint=0x7f050054;
        public static final int lockscreen_pattern_correct=0x7f05005d;
        public static final int lockscreen_pattern_instructions=0x7f05005c;
        public static final int lockscreen_pattern_wrong=0x7f05005e;
        public static final int lockscreen_sound_off_label=0x7f05005b;
        public static final int lockscreen_sound_on_label=0x7f05005a;
        public static final int lockscreen_too_many_failed_attempts_countdown=0x7f05004f;
        public static final int lockscreen_too_many_failed_attempts_dialog_message=0x7f05004d;
        public static final int lockscreen_unlock_label=0x7f050059;
        public static final int logout_on_browser_open=0x7f05007b;
        public static final int logout_on_browser_open_summary=0x7f05007c;
        public static final int menu_delete=0x7f050007;
        public static final int menu_discard=0x7f05000a;
        public static final int menu_insert=0x7f050008;
        public static final int menu_revert=0x7f050009;
        public static final int menu_save=0x7f050006;
        public static final int never=0x7f050003;
        public static final int new_feature_notifications=0x7f050048;
        public static final int new_feature_notifications_summary=0x7f050049;
        public static final int next_button_label=0x7f050080;
        public static final int no=0x7f05003a;
        public static final int no_default_keyboard_defined=0x7f05008c;
        public static final int notes=0x7f050023;
        public static final int notes_label=0x7f050041;
        public static final int password=0x7f050021;
        public static final int password_label=0x7f050040;
        public static final int pasteIntoUrl=0x7f050024;
        public static final int preferences=0x7f050018;
        public static final int refresh_favicon=0x7f05000d;
        public static final int resolve_edit=0x7f05000b;
        public static final int resolve_title=0x7f05000c;
        public static final int security_policies=0x7f05007a;
        public static final int show_password_summary=0x7f05001c;
        public static final int show_password_title=0x7f05001b;
        public static final int skip_button_label=0x7f05007f;
        public static final int tiny_password_keyboard=0x7f050005;
        public static final int tiny_password_not_initialized=0x7f05008b;
        public static final int title=0x7f05001f;
        public static final int title_create=0x7f05000e;
        public static final int title_edit=0x7f05000f;
        public static final int title_label=0x7f05003d;
        public static final int title_note=0x7f050011;
        public static final int title_notes_list=0x7f050010;
        public static final int url=0x7f050022;
        public static final int url_label=0x7f05003e;
        public static final int username=0x7f050020;
        public static final int username_label=0x7f05003f;
        public static final int word_separators=0x7f050093;
        public static final int yes=0x7f050039;
    }
    public static final class style {
        public static final int Theme_Light_TinyPassword=0x7f060000;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
<p>This symbol is the offset where the <code>com.admob.android.ads.backgroundColor</code>
attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**
<p>This symbol is the offset where the <code>com.admob.android.ads.keywords</code>
attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
<p>This symbol is the offset where the <code>com.admob.android.ads.primaryTextColor</code>
attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**
<p>This symbol is the offset where the <code>com.admob.android.ads.refreshInterval</code>
attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**
<p>This symbol is the offset where the <code>com.admob.android.ads.secondaryTextColor</code>
attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    }
    public static final class xml {
        public static final int blank_security_settings=0x7f040000;
        public static final int method=0x7f040001;
        public static final int security_settings=0x7f040002;
    }
}
