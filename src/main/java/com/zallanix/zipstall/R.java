package com.zallanix.zipstall;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int dark = 2131099733;
    public static int dtpl_bar_background_color = 2131099798;
    public static int dtpl_bar_link_color = 2131099799;
    public static int dtpl_bar_title_color = 2131099800;
    public static int dtpl_button_color = 2131099803;
    public static int dtpl_button_text_color = 2131099804;
    public static int ic_launcher_background = 2131099850;
    public static int pink = 2131099993;
  }

  public static final class drawable {
    private drawable() {}

    public static int node_modules_reactnativecalendars_src_calendar_img_next = 2131231052;
    public static int node_modules_reactnativecalendars_src_calendar_img_previous = 2131231053;
    public static int node_modules_reactnativecalendars_src_img_down = 2131231054;
    public static int node_modules_reactnativecalendars_src_img_up = 2131231055;
    public static int node_modules_reactnavigation_stack_src_views_assets_backicon = 2131231056;
    public static int node_modules_reactnavigation_stack_src_views_assets_backiconmask = 2131231057;
    public static int splash_background = 2131231074;
    public static int src_assets_images_bgmap = 2131231075;
    public static int src_assets_images_bgmaplarge = 2131231076;
    public static int src_assets_images_billgradientbg = 2131231077;
    public static int src_assets_images_billlogo = 2131231078;
    public static int src_assets_images_bin = 2131231079;
    public static int src_assets_images_bluetoothblue = 2131231080;
    public static int src_assets_images_bluetoothgrey = 2131231081;
    public static int src_assets_images_dollaricon = 2131231082;
    public static int src_assets_images_greenqr = 2131231083;
    public static int src_assets_images_imggradientmaskdown = 2131231084;
    public static int src_assets_images_imggradientmaskup = 2131231085;
    public static int src_assets_images_imgzipstallrounded = 2131231086;
    public static int src_assets_images_logopink = 2131231087;
    public static int src_assets_images_logotransparent = 2131231088;
    public static int src_assets_images_logowhite = 2131231089;
    public static int src_assets_images_markerdestination = 2131231090;
    public static int src_assets_images_markersecondary = 2131231091;
    public static int src_assets_images_markersecondaryactive = 2131231092;
    public static int src_assets_images_markertertiary = 2131231093;
    public static int src_assets_images_markertertiaryactive = 2131231094;
    public static int src_assets_images_markerunavailable = 2131231095;
    public static int src_assets_images_markerunavailableactive = 2131231096;
    public static int src_assets_images_markerzippick = 2131231097;
    public static int src_assets_images_markerzippickactive = 2131231098;
    public static int src_assets_images_nopaylogo = 2131231099;
    public static int src_assets_images_onboardingimages_mapwithmarkers = 2131231100;
    public static int src_assets_images_onboardingimages_meetzack = 2131231101;
    public static int src_assets_images_onboardingimages_meetzoey = 2131231102;
    public static int src_assets_images_onboardingimages_onboarding_omp = 2131231103;
    public static int src_assets_images_onboardingimages_zackselection = 2131231104;
    public static int src_assets_images_onboardingimages_zebraparkadeimage = 2131231105;
    public static int src_assets_images_onboardingimages_zipstall_appstore_preview = 2131231106;
    public static int src_assets_images_onboardingimages_zoeyselection = 2131231107;
    public static int src_assets_images_passbusterslogo = 2131231108;
    public static int src_assets_images_paylogo = 2131231109;
    public static int src_assets_images_pinkcheckbox = 2131231110;
    public static int src_assets_images_refergradientbg = 2131231111;
    public static int src_assets_images_reminderclock = 2131231112;
    public static int src_assets_images_searchmap = 2131231113;
    public static int src_assets_images_shield = 2131231114;
    public static int src_assets_images_supergirl = 2131231115;
    public static int src_assets_images_validation = 2131231116;
    public static int src_assets_images_zipstalllogostackedwithtagline = 2131231117;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427357;
    public static int react_native_inspector_proxy_port = 2131427358;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_icon_splash = 2131689472;
    public static int ic_launcher = 2131689473;
    public static int ic_launcher_foreground = 2131689474;
    public static int ic_launcher_round = 2131689475;
    public static int ic_notification = 2131689476;
    public static int ic_partnership_splash = 2131689477;
  }

  public static final class raw {
    private raw() {}

    public static int zipper = 2131820544;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131886110;
    public static int build_config_package = 2131886114;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131886150;
    public static int default_web_client_id = 2131886258;
    public static int gcm_defaultSenderId = 2131886322;
    public static int google_api_key = 2131886323;
    public static int google_app_id = 2131886324;
    public static int google_crash_reporting_api_key = 2131886325;
    public static int google_storage_bucket = 2131886326;
    public static int project_id = 2131886406;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131951626;
    public static int SplashTheme = 2131951967;
  }
}
