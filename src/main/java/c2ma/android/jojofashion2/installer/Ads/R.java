package c2ma.android.jojofashion2.installer.Ads;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int install_background=0x7f020001;
        public static final int install_background_land=0x7f020002;
        public static final int menu_about=0x7f020003;
        public static final int menu_bubble=0x7f020004;
        public static final int menu_bubble2=0x7f020005;
        public static final int menu_bubble3=0x7f020006;
        public static final int menu_bubble4=0x7f020007;
        public static final int menu_bubble5=0x7f020008;
        public static final int menu_button=0x7f020009;
        public static final int menu_cog=0x7f02000a;
        public static final int menu_fbook=0x7f02000b;
        public static final int menu_help=0x7f02000c;
        public static final int menu_music=0x7f02000d;
        public static final int menu_score=0x7f02000e;
        public static final int menu_sound=0x7f02000f;
        public static final int menu_sound_off=0x7f020010;
        public static final int menu_twitter=0x7f020011;
        public static final int menu_vibrate=0x7f020012;
        public static final int menu_vibrate_off=0x7f020013;
    }
    public static final class id {
        public static final int EditText01=0x7f050003;
        public static final int adView=0x7f050002;
        public static final int adviewMoPub=0x7f050000;
        public static final int linearLayout=0x7f050001;
        public static final int surface_view=0x7f050004;
    }
    public static final class layout {
        public static final int alert=0x7f030000;
        public static final int apkinstaller=0x7f030001;
        public static final int appinstaller=0x7f030002;
        public static final int downloader=0x7f030003;
        public static final int form=0x7f030004;
        public static final int list=0x7f030005;
        public static final int textbox=0x7f030006;
        public static final int videoviewer=0x7f030007;
    }
    public static final class string {
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_class=0x7f04000e;
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_dataSize=0x7f04001b;
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_files=0x7f04001a;
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_filter=0x7f040015;
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_fullDataSize=0x7f04001c;
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_height=0x7f040014;
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_noSystemExit=0x7f040016;
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_orientation=0x7f040017;
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_serverPath=0x7f040019;
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_serverUrl=0x7f040018;
        public static final int c2ma_android_jojofashion2_hvga_Ads_app_width=0x7f040013;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_class=0x7f040045;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_dataSize=0x7f04004e;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_files=0x7f04004d;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_filter=0x7f040048;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_fullDataSize=0x7f04004f;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_height=0x7f040047;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_noSystemExit=0x7f040049;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_orientation=0x7f04004a;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_serverPath=0x7f04004c;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_serverUrl=0x7f04004b;
        public static final int c2ma_android_jojofashion2_installer_Ads_app_width=0x7f040046;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_class=0x7f04002f;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_dataSize=0x7f040038;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_files=0x7f040037;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_filter=0x7f040032;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_fullDataSize=0x7f040039;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_height=0x7f040031;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_noSystemExit=0x7f040033;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_orientation=0x7f040034;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_serverPath=0x7f040036;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_serverUrl=0x7f040035;
        public static final int c2ma_android_jojofashion2_qvga_Ads_app_width=0x7f040030;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_class=0x7f04003a;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_dataSize=0x7f040043;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_files=0x7f040042;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_filter=0x7f04003d;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_fullDataSize=0x7f040044;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_height=0x7f04003c;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_noSystemExit=0x7f04003e;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_orientation=0x7f04003f;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_serverPath=0x7f040041;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_serverUrl=0x7f040040;
        public static final int c2ma_android_jojofashion2_wvga_Ads_app_width=0x7f04003b;
        public static final int app_false=0x7f040012;
        public static final int app_true=0x7f040011;
        public static final int property_C2M_Demo=0x7f04000c;
        public static final int property_MIDlet_1=0x7f04000f;
        public static final int property_MIDlet_Data_Size=0x7f04000d;
        public static final int property_MIDlet_Icon=0x7f040008;
        public static final int property_MIDlet_Jar_Size=0x7f040004;
        public static final int property_MIDlet_Jar_URL=0x7f040003;
        public static final int property_MIDlet_Name=0x7f040000;
        public static final int property_MIDlet_Vendor=0x7f040002;
        public static final int property_MIDlet_Version=0x7f040001;
        public static final int property_MicroEdition_Configuration=0x7f040006;
        public static final int property_MicroEdition_Profile=0x7f040007;
        public static final int property_Nokia_MIDlet_App_Orientation=0x7f04000b;
        public static final int property_Nokia_MIDlet_Canvas_Scaling_Orientation_Switch=0x7f04000a;
        public static final int property_Nokia_MIDlet_Category=0x7f040005;
        public static final int property_Nokia_MIDlet_On_Screen_Keypad=0x7f040009;
        public static final int property_showAds=0x7f040010;
        public static final int LANG_SUFFIX=0x7f04001d;
        public static final int STR_3G=0x7f04002c;
        public static final int STR_BACK=0x7f04002e;
        public static final int STR_DOWNLOAD_MESSAGE=0x7f040027;
        public static final int STR_DOWNLOAD_TITLE=0x7f040028;
        public static final int STR_ENABLING_WIFI=0x7f04002a;
        public static final int STR_ERROR_READ_ONLY=0x7f040021;
        public static final int STR_EXIT=0x7f040023;
        public static final int STR_EXIT_APP=0x7f040026;
        public static final int STR_NO=0x7f040020;
        public static final int STR_NO_CARD=0x7f040024;
        public static final int STR_NO_INTERNET_CONNECTION=0x7f040025;
        public static final int STR_RETRY=0x7f040022;
        public static final int STR_WELCOME=0x7f04001e;
        public static final int STR_WELCOME_NO_WIFI=0x7f040029;
        public static final int STR_WIFI=0x7f04002d;
        public static final int STR_WIFI_SETTINGS=0x7f04002b;
        public static final int STR_YES=0x7f04001f;
    }
}
