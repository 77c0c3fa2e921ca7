package com.bridania.quantix;

/** Resource identifiers. */
public final class R {
  public static final class drawable {
    public static int splash = 0x7f020001, splash_logo = 0x7f020002,
        widget_bg = 0x7f020003, widget_tile = 0x7f020004, ic_notify = 0x7f020000;
    private drawable() {}
  }
  public static final class mipmap {
    public static int ic_launcher = 0x7f050000, ic_launcher_fg = 0x7f050001;
    private mipmap() {}
  }
  public static final class id {
    public static int w_root = 0x7f030009, w_sub = 0x7f03000a, w_q1 = 0x7f030007,
        w_q2 = 0x7f030008, w_opts = 0x7f030006, w_formula = 0x7f030005,
        q_conv = 0x7f030001, q_form = 0x7f030003, q_daily = 0x7f030002,
        q_measure = 0x7f030004, q_circuit = 0x7f030000;
    private id() {}
  }
  public static final class layout {
    public static int widget_daily = 0x7f040000, widget_quick = 0x7f040001;
    private layout() {}
  }
  public static final class xml {
    public static int shortcuts = 0x7f080000, widget_daily_info = 0x7f080001,
        widget_quick_info = 0x7f080002;
    private xml() {}
  }
  public static final class string {
    public static int app_name = 0x7f060001, allow_storage = 0x7f060000, up_to_date = 0x7f060024,
        update_title = 0x7f060027, update_text = 0x7f060026, update_now = 0x7f060025,
        later = 0x7f060007, downloading = 0x7f060006, press_again = 0x7f060012,
        share = 0x7f06001c, no_app = 0x7f06000b, sc_circuit = 0x7f060016, sc_plc = 0x7f06001a,
        sc_photo = 0x7f060019, sc_chem = 0x7f060015, ch_daily = 0x7f060003,
        ch_daily_desc = 0x7f060004, notif_title = 0x7f06000f, notif_answer = 0x7f06000d,
        notif_tap = 0x7f06000e, w_daily_title = 0x7f06002a, w_loading = 0x7f06002b,
        w_daily_name = 0x7f060029, w_daily_desc = 0x7f060028, w_quick_name = 0x7f06002d,
        w_quick_desc = 0x7f06002c, notify_why = 0x7f060010, sc_daily = 0x7f060017,
        saved = 0x7f060014, save_failed = 0x7f060013, share_app = 0x7f06001d,
        sc_live = 0x7f060018, no_voice = 0x7f06000c, choose = 0x7f060005, ok = 0x7f060011,
        t_measure = 0x7f060023, t_circuit = 0x7f06001f, t_conv = 0x7f060020, t_form = 0x7f060022,
        t_daily = 0x7f060021, server_down = 0x7f06001b, still_offline = 0x7f06001e,
        back_online = 0x7f060002, went_offline = 0x7f06002e, net_title = 0x7f06000a,
        net_text = 0x7f060009, net_settings = 0x7f060008;
    private string() {}
  }
  public static final class color {
    public static int bg = 0x7f010000, icon_bg = 0x7f010001;
    private color() {}
  }
  public static final class style {
    public static int Theme_Quantix_Splash = 0x7f070001, Theme_Quantix = 0x7f070000;
    private style() {}
  }
  private R() {}
}
