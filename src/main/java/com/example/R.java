package com.example;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int black = 0x7f020002;

    public static int purple_200 = 0x7f020007;

    public static int purple_500 = 0x7f020008;

    public static int purple_700 = 0x7f020009;

    public static int teal_200 = 0x7f02000a;

    public static int teal_700 = 0x7f02000b;

    public static int white = 0x7f02000e;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_launcher_background = 0x7f040006;

    public static int ic_launcher_foreground = 0x7f040007;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class string {
    private string() {
    }

    public static int about_app_site = 0x7f090000;

    public static int about_author = 0x7f090001;

    public static int about_btn_close = 0x7f090002;

    public static int about_copyright = 0x7f090003;

    public static int about_developer_site = 0x7f090004;

    public static int about_title = 0x7f090005;

    public static int app_name = 0x7f090007;

    public static int btn_clear = 0x7f090008;

    public static int btn_disable_all = 0x7f090009;

    public static int btn_enable_all = 0x7f09000a;

    public static int btn_enter = 0x7f09000b;

    public static int dialog_speedrun_btn_no = 0x7f090017;

    public static int dialog_speedrun_btn_yes = 0x7f090018;

    public static int dialog_speedrun_message = 0x7f090019;

    public static int dialog_speedrun_new_best = 0x7f09001a;

    public static int dialog_speedrun_question = 0x7f09001b;

    public static int dialog_speedrun_title = 0x7f09001c;

    public static int diff_easy = 0x7f09001d;

    public static int diff_hard = 0x7f09001e;

    public static int diff_kids = 0x7f09001f;

    public static int diff_medium = 0x7f090020;

    public static int diff_title = 0x7f090021;

    public static int mode_title = 0x7f09005e;

    public static int op_addition = 0x7f090061;

    public static int op_division = 0x7f090062;

    public static int op_mixed = 0x7f090063;

    public static int op_multiplication = 0x7f090064;

    public static int op_subtraction = 0x7f090065;

    public static int solve_stats_score = 0x7f090069;

    public static int solve_stats_streak = 0x7f09006a;

    public static int speedrun_best = 0x7f09006b;

    public static int speedrun_progress = 0x7f09006c;

    public static int speedrun_timer = 0x7f09006d;

    public static int status_correct = 0x7f090072;

    public static int status_wrong = 0x7f090073;

    public static int welcome_hint = 0x7f090079;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_MyApplication = 0x7f0a000a;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 0x7f0c0000;

    public static int data_extraction_rules = 0x7f0c0001;
  }
}
