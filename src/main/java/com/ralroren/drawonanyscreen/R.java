package com.ralroren.drawonanyscreen;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int slide_left = 0x7f01002a;
    public static final int slide_right = 0x7f01002b;
  }

  public static final class color {
    private color() {}

    public static final int androidx_core_secondary_text_default_material_light = 0x7f05001c;
    public static final int background_material_dark = 0x7f05001f;
    public static final int bar = 0x7f050021;
    public static final int black = 0x7f050022;
    public static final int colorAccent = 0x7f050035;
    public static final int design_snackbar_background_color = 0x7f050066;
    public static final int dialgo_top_bg = 0x7f050067;
    public static final int divider_color = 0x7f05006c;
    public static final int draw_item_selected = 0x7f05006d;
    public static final int draw_item_unselected = 0x7f05006e;
    public static final int drawdefaultcolor = 0x7f05006f;
    public static final int maintextcolor = 0x7f050212;
    public static final int notification_icon_bg_color = 0x7f0502e7;
    public static final int purple_200 = 0x7f0502f0;
    public static final int purple_500 = 0x7f0502f1;
    public static final int purple_700 = 0x7f0502f2;
    public static final int seekbar_dot_color = 0x7f0502f9;
    public static final int teal_200 = 0x7f050300;
    public static final int teal_700 = 0x7f050301;
    public static final int white = 0x7f050304;
  }

  public static final class drawable {
    private drawable() {}

    public static final int a5 = 0x7f070028;
    public static final int aa1 = 0x7f070029;
    public static final int aaa3 = 0x7f07002a;
    public static final int adbloack = 0x7f07007a;
    public static final int avd_hide_password = 0x7f07007e;
    public static final int avd_show_password = 0x7f07007f;
    public static final int bg_clipart = 0x7f070080;
    public static final int btn_radio_off_mtrl = 0x7f070085;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070086;
    public static final int btn_radio_on_mtrl = 0x7f070087;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070088;
    public static final int buttonshape = 0x7f070089;
    public static final int close = 0x7f07008a;
    public static final int closeee = 0x7f07008b;
    public static final int cvicon = 0x7f07009f;
    public static final int design_fab_background = 0x7f0700a0;
    public static final int design_ic_visibility = 0x7f0700a1;
    public static final int design_ic_visibility_off = 0x7f0700a2;
    public static final int design_password_eye = 0x7f0700a3;
    public static final int design_snackbar_background = 0x7f0700a4;
    public static final int dialog_later_text_press_unpress = 0x7f0700a5;
    public static final int dialogclose = 0x7f0700a6;
    public static final int draw_item_selected_press_unpress = 0x7f0700a7;
    public static final int draw_item_selected_rouned = 0x7f0700a8;
    public static final int draw_item_selected_rouned_tras = 0x7f0700a9;
    public static final int draw_layout_rouned = 0x7f0700aa;
    public static final int drawandwritescreenwithnofont = 0x7f0700ab;
    public static final int drawwrite = 0x7f0700ac;
    public static final int expand = 0x7f0700ad;
    public static final int favvvv = 0x7f0700ae;
    public static final int floating_rouned = 0x7f0700af;
    public static final int frame_8 = 0x7f0700b0;
    public static final int horizontalflip = 0x7f0700b3;
    public static final int ic_baseline_apps_24 = 0x7f0700b5;
    public static final int ic_baseline_arrow_back_24 = 0x7f0700b6;
    public static final int ic_baseline_arrow_forward_ios_24 = 0x7f0700b7;
    public static final int ic_baseline_cleaning_services_24 = 0x7f0700b8;
    public static final int ic_baseline_close_24 = 0x7f0700b9;
    public static final int ic_baseline_color_lens_24 = 0x7f0700ba;
    public static final int ic_baseline_delete_24 = 0x7f0700bb;
    public static final int ic_baseline_face_24 = 0x7f0700bc;
    public static final int ic_baseline_folder_24 = 0x7f0700bd;
    public static final int ic_baseline_format_shapes_24 = 0x7f0700be;
    public static final int ic_baseline_image_24 = 0x7f0700bf;
    public static final int ic_baseline_info_24 = 0x7f0700c0;
    public static final int ic_baseline_navigate_next_24 = 0x7f0700c1;
    public static final int ic_baseline_play_arrow_24 = 0x7f0700c2;
    public static final int ic_baseline_settings_24 = 0x7f0700c3;
    public static final int ic_baseline_share_24 = 0x7f0700c4;
    public static final int ic_baseline_skip_previous_24 = 0x7f0700c5;
    public static final int ic_baseline_star_24 = 0x7f0700c6;
    public static final int ic_baseline_text_fields_24 = 0x7f0700c7;
    public static final int ic_cancel_sticker_bg = 0x7f0700ce;
    public static final int ic_circle = 0x7f0700cf;
    public static final int ic_creation_my = 0x7f0700d2;
    public static final int ic_double_arrow_with_bg = 0x7f0700d3;
    public static final int ic_draw_display_mode_on = 0x7f0700d4;
    public static final int ic_draw_mode_on = 0x7f0700d5;
    public static final int ic_draw_pen = 0x7f0700d6;
    public static final int ic_draw_pen_color_size = 0x7f0700d7;
    public static final int ic_draw_pen_tool = 0x7f0700d8;
    public static final int ic_edit_text = 0x7f0700d9;
    public static final int ic_ellipse = 0x7f0700da;
    public static final int ic_eraser = 0x7f0700db;
    public static final int ic_eraser_size = 0x7f0700dc;
    public static final int ic_exit = 0x7f0700dd;
    public static final int ic_floating_off = 0x7f0700de;
    public static final int ic_line = 0x7f0700e0;
    public static final int ic_mtrl_checked_circle = 0x7f0700e4;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700e5;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700e6;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700e7;
    public static final int ic_quadratic_bezier = 0x7f0700e8;
    public static final int ic_qubic_bezier = 0x7f0700e9;
    public static final int ic_rectangle = 0x7f0700ea;
    public static final int ic_redo = 0x7f0700eb;
    public static final int ic_rotate_bg = 0x7f0700ec;
    public static final int ic_screenshot = 0x7f0700ed;
    public static final int ic_seekbardot = 0x7f0700ef;
    public static final int ic_seekbardot_dialog = 0x7f0700f0;
    public static final int ic_select_bg = 0x7f0700f1;
    public static final int ic_setting = 0x7f0700f2;
    public static final int ic_text_style_drop_down = 0x7f0700f3;
    public static final int ic_undo = 0x7f0700f4;
    public static final int icon1 = 0x7f0700f5;
    public static final int icon2 = 0x7f0700f6;
    public static final int icon3 = 0x7f0700f7;
    public static final int icon4 = 0x7f0700f8;
    public static final int icon5 = 0x7f0700f9;
    public static final int icon6 = 0x7f0700fa;
    public static final int icon8 = 0x7f0700fb;
    public static final int ii = 0x7f0700fc;
    public static final int menudown = 0x7f070112;
    public static final int mtrl_dialog_background = 0x7f07011e;
    public static final int mtrl_dropdown_arrow = 0x7f07011f;
    public static final int mtrl_ic_arrow_drop_down = 0x7f070120;
    public static final int mtrl_ic_arrow_drop_up = 0x7f070121;
    public static final int mtrl_ic_cancel = 0x7f070122;
    public static final int mtrl_ic_error = 0x7f070126;
    public static final int mtrl_popupmenu_background = 0x7f070129;
    public static final int mtrl_tabs_default_indicator = 0x7f070137;
    public static final int navigation_empty_icon = 0x7f070138;
    public static final int notification_icon_background = 0x7f070140;
    public static final int off = 0x7f070146;
    public static final int on = 0x7f070149;
    public static final int option_bottom_press_unpress = 0x7f07014a;
    public static final int pdfto = 0x7f07014b;
    public static final int rrr = 0x7f07014c;
    public static final int seekbaetrack = 0x7f07014d;
    public static final int seekbaetrackdialog = 0x7f07014e;
    public static final int splashing = 0x7f07014f;
    public static final int test_custom_background = 0x7f070150;
    public static final int texttoaudio = 0x7f070152;
    public static final int tl_1 = 0x7f070153;
    public static final int tl_4 = 0x7f070154;
    public static final int tl_444 = 0x7f070155;
    public static final int tl_4444 = 0x7f070156;
    public static final int tooltip_frame_dark = 0x7f070157;
    public static final int tooltip_frame_light = 0x7f070158;
    public static final int writing = 0x7f070159;
  }

  public static final class font {
    private font() {}

    public static final int mv_boli = 0x7f080000;
  }

  public static final class id {
    private id() {}

    public static final int a1 = 0x7f09000e;
    public static final int ad_view_container = 0x7f090047;
    public static final int adsblock = 0x7f09004b;
    public static final int adslayout = 0x7f09004c;
    public static final int adstxt = 0x7f09004d;
    public static final int adstxt2 = 0x7f09004e;
    public static final int adstxt3 = 0x7f09004f;
    public static final int adstxt4 = 0x7f090050;
    public static final int adstxt5 = 0x7f090051;
    public static final int adstxt6 = 0x7f090052;
    public static final int adstxt7 = 0x7f090053;
    public static final int apptitle = 0x7f09005d;
    public static final int arrow = 0x7f09005f;
    public static final int arrow2 = 0x7f090060;
    public static final int arrow3 = 0x7f090061;
    public static final int arrow4 = 0x7f090062;
    public static final int back = 0x7f09006a;
    public static final int banner_container = 0x7f09006b;
    public static final int brushtitle = 0x7f09007c;
    public static final int button = 0x7f09007d;
    public static final int cadrviewShapes = 0x7f090080;
    public static final int cancel = 0x7f090082;
    public static final int canvas = 0x7f090084;
    public static final int cleardraw = 0x7f090093;
    public static final int cleardrawing = 0x7f090094;
    public static final int cleartoogle = 0x7f090095;
    public static final int close = 0x7f090099;
    public static final int closeb = 0x7f09009a;
    public static final int closelayout = 0x7f09009b;
    public static final int container = 0x7f0900a1;
    public static final int creationlayout = 0x7f0900aa;
    public static final int creationlist = 0x7f0900ab;
    public static final int curveView = 0x7f0900ad;
    public static final int delete = 0x7f0900b7;
    public static final int detail1 = 0x7f0900bf;
    public static final int detail2 = 0x7f0900c0;
    public static final int detail3 = 0x7f0900c1;
    public static final int dialogCancel = 0x7f0900c2;
    public static final int dialogmaintitle = 0x7f0900c4;
    public static final int dialogok = 0x7f0900c5;
    public static final int dialogtitle = 0x7f0900c6;
    public static final int edText = 0x7f0900db;
    public static final int edit = 0x7f0900dd;
    public static final int editlayout = 0x7f0900e0;
    public static final int edittext = 0x7f0900e1;
    public static final int emptylayout = 0x7f0900e4;
    public static final int eyelayout = 0x7f0900ec;
    public static final int finish = 0x7f0900f2;
    public static final int finishlayout = 0x7f0900f3;
    public static final int first = 0x7f0900f4;
    public static final int foldericon = 0x7f0900fd;
    public static final int fontspinner = 0x7f0900fe;
    public static final int gvSticker = 0x7f09010c;
    public static final int howicon = 0x7f090115;
    public static final int howtouselayout = 0x7f090116;
    public static final int icon = 0x7f090117;
    public static final int icon1 = 0x7f090118;
    public static final int icon2 = 0x7f090119;
    public static final int icon3 = 0x7f09011a;
    public static final int icon4 = 0x7f09011b;
    public static final int icon5 = 0x7f09011c;
    public static final int icon6 = 0x7f09011d;
    public static final int icon7 = 0x7f09011e;
    public static final int image = 0x7f090124;
    public static final int imageSelected = 0x7f090125;
    public static final int imageViewColor1 = 0x7f090126;
    public static final int imageViewColor2 = 0x7f090127;
    public static final int imagelayout = 0x7f090128;
    public static final int imagetoogle = 0x7f090129;
    public static final int imageview = 0x7f09012a;
    public static final int imgmenu = 0x7f09012b;
    public static final int ivDrawOption = 0x7f090134;
    public static final int ivExit = 0x7f090135;
    public static final int ivEye = 0x7f090136;
    public static final int ivSettings = 0x7f090137;
    public static final int ivShapeCircule = 0x7f090138;
    public static final int ivShapeEllipse = 0x7f090139;
    public static final int ivShapeLine = 0x7f09013a;
    public static final int ivShapePen = 0x7f09013b;
    public static final int ivShapeQuadraticBezier = 0x7f09013c;
    public static final int ivShapeQubicBezier = 0x7f09013d;
    public static final int ivShapeRectangle = 0x7f09013e;
    public static final int ivsave = 0x7f09013f;
    public static final int layout = 0x7f090143;
    public static final int layout1 = 0x7f090144;
    public static final int layout2 = 0x7f090145;
    public static final int layout3 = 0x7f090146;
    public static final int layout4 = 0x7f090147;
    public static final int layout5 = 0x7f090148;
    public static final int layout6 = 0x7f090149;
    public static final int layout7 = 0x7f09014a;
    public static final int leftmenu = 0x7f09014d;
    public static final int linearsubsticker = 0x7f090153;
    public static final int liner = 0x7f090154;
    public static final int ll = 0x7f090157;
    public static final int main = 0x7f09015a;
    public static final int mainrelative = 0x7f09015b;
    public static final int masked = 0x7f09015d;
    public static final int maxtext = 0x7f090175;
    public static final int menulayout = 0x7f090176;
    public static final int menupanel = 0x7f090177;
    public static final int more = 0x7f090181;
    public static final int moreappslayout = 0x7f090182;
    public static final int moreicon = 0x7f090183;
    public static final int msg = 0x7f090185;
    public static final int msg2 = 0x7f090186;
    public static final int msg3 = 0x7f090187;
    public static final int msg4 = 0x7f090188;
    public static final int msg5 = 0x7f090189;
    public static final int msg6 = 0x7f09018a;
    public static final int msg7 = 0x7f09018b;
    public static final int next = 0x7f0901ae;
    public static final int notes = 0x7f0901b4;
    public static final int opacityvalues = 0x7f0901be;
    public static final int optionlayout = 0x7f0901bf;
    public static final int outring = 0x7f0901c1;
    public static final int paintseekbar = 0x7f0901c5;
    public static final int panellayout = 0x7f0901c6;
    public static final int permission = 0x7f0901d1;
    public static final int previewImage = 0x7f0901d6;
    public static final int previouslayout = 0x7f0901d7;
    public static final int price1 = 0x7f0901d8;
    public static final int price2 = 0x7f0901d9;
    public static final int price3 = 0x7f0901da;
    public static final int rate = 0x7f0901de;
    public static final int rlMain = 0x7f0901e8;
    public static final int rotate = 0x7f0901e9;
    public static final int rvBrushColor = 0x7f0901ec;
    public static final int rvDrawOption = 0x7f0901ed;
    public static final int rvTextColor = 0x7f0901ee;
    public static final int scroll = 0x7f0901f4;
    public static final int second = 0x7f090211;
    public static final int seekbar = 0x7f090212;
    public static final int select = 0x7f090213;
    public static final int setting = 0x7f090217;
    public static final int settingicon = 0x7f090218;
    public static final int settinglayout = 0x7f090219;
    public static final int shapetoogle = 0x7f09021a;
    public static final int share = 0x7f09021b;
    public static final int sizetext = 0x7f090223;
    public static final int sizetxt = 0x7f090224;
    public static final int spTextFont = 0x7f09022e;
    public static final int startlayout = 0x7f09023f;
    public static final int startservices = 0x7f090240;
    public static final int stickertoogle = 0x7f090243;
    public static final int styletitle = 0x7f090246;
    public static final int subcribe = 0x7f090247;
    public static final int surface = 0x7f09024b;
    public static final int texttoogle = 0x7f09026a;
    public static final int textview = 0x7f09026b;
    public static final int textviewart = 0x7f09026c;
    public static final int third = 0x7f09026d;
    public static final int title = 0x7f09026f;
    public static final int title1 = 0x7f090270;
    public static final int title2 = 0x7f090271;
    public static final int title3 = 0x7f090272;
    public static final int title4 = 0x7f090273;
    public static final int title5 = 0x7f090274;
    public static final int title6 = 0x7f090275;
    public static final int title7 = 0x7f090276;
    public static final int titletxt = 0x7f090279;
    public static final int toolbar = 0x7f09027b;
    public static final int transparencyseekbar = 0x7f090286;
    public static final int transtitle = 0x7f090287;
    public static final int tvCurrentSize = 0x7f090289;
    public static final int tvDrawCurrentSize = 0x7f09028a;
    public static final int tvDrawTransparency = 0x7f09028b;
    public static final int tvSpinnerItem = 0x7f09028c;
    public static final int txt = 0x7f09028d;
    public static final int txt1 = 0x7f09028e;
    public static final int txt2 = 0x7f09028f;
    public static final int txt3 = 0x7f090290;
    public static final int txtcolortitle = 0x7f090291;
    public static final int txttitle = 0x7f090292;
    public static final int txtvalue = 0x7f090293;
    public static final int visible = 0x7f0902a0;
    public static final int yes = 0x7f0902ac;
    public static final int zoom = 0x7f0902ad;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0c001c;
    public static final int adapterbrushcolor = 0x7f0c001d;
    public static final int adapterdrawoption = 0x7f0c001e;
    public static final int adapterspinner = 0x7f0c001f;
    public static final int adaptersticker = 0x7f0c0020;
    public static final int closedialog = 0x7f0c0024;
    public static final int creation = 0x7f0c0025;
    public static final int creationbinding = 0x7f0c0026;
    public static final int dialogaddedtext = 0x7f0c0037;
    public static final int dialogaddtexthelper = 0x7f0c0038;
    public static final int dialogdrawcolorsize = 0x7f0c0039;
    public static final int dialogerasersize = 0x7f0c003a;
    public static final int dialoggeneral = 0x7f0c003b;
    public static final int dialogimage = 0x7f0c003c;
    public static final int dialogsticker = 0x7f0c003d;
    public static final int dialogtextstyle = 0x7f0c003e;
    public static final int displaypermission = 0x7f0c003f;
    public static final int drawfloatingview = 0x7f0c0040;
    public static final int drawoption = 0x7f0c0041;
    public static final int fragmentfloatingviewcontrol = 0x7f0c0042;
    public static final int info1 = 0x7f0c0045;
    public static final int info2 = 0x7f0c0046;
    public static final int main = 0x7f0c004c;
    public static final int payment = 0x7f0c0082;
    public static final int permission1 = 0x7f0c0083;
    public static final int permission2 = 0x7f0c0084;
    public static final int setting = 0x7f0c0088;
    public static final int splash = 0x7f0c0089;
    public static final int subscribedialog = 0x7f0c008a;
    public static final int transparent = 0x7f0c008c;
    public static final int viewer = 0x7f0c008d;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher_foreground = 0x7f0e0000;
  }

  public static final class raw {
    private raw() {}

    public static final int detailanimation = 0x7f100000;
    public static final int floating = 0x7f100001;
    public static final int start = 0x7f100002;
    public static final int start2 = 0x7f100003;
    public static final int startupanimation = 0x7f100004;
  }

  public static final class string {
    private string() {}

    public static final int admobbanner = 0x7f11001b;
    public static final int admobinitilize = 0x7f11001c;
    public static final int admobintrestial = 0x7f11001d;
    public static final int adsopen = 0x7f11001e;
    public static final int app_name = 0x7f110020;
    public static final int clearDrawing = 0x7f110032;
    public static final int clearDrawingOnClick = 0x7f110033;
    public static final int content_text = 0x7f110047;
    public static final int creation = 0x7f110049;
    public static final int drawBrushsizeClick = 0x7f11004a;
    public static final int drawOnClick = 0x7f11004b;
    public static final int drawShapeOnClick = 0x7f11004c;
    public static final int edit_text = 0x7f11004d;
    public static final int eraserOnClick = 0x7f11004e;
    public static final int eraserSizeOnClick = 0x7f11004f;
    public static final int facebookbanner = 0x7f110055;
    public static final int facebookintrestial = 0x7f110056;
    public static final int redoOnClick = 0x7f1100d3;
    public static final int search_menu_title = 0x7f1100db;
    public static final int status_bar_notification_info_overflow = 0x7f1100e1;
    public static final int stickerOnClick = 0x7f1100e2;
    public static final int textOnClick = 0x7f1100e3;
    public static final int txt_double_tap_to_edit = 0x7f1100e4;
    public static final int undoOnClick = 0x7f1100e5;
  }

  public static final class style {
    private style() {}

    public static final int DialogTheme = 0x7f12011c;
    public static final int Theme_SketchDrawOnScreen = 0x7f12026a;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f140000;
    public static final int data_extraction_rules = 0x7f140001;
    public static final int filepath = 0x7f140002;
    public static final int network_security_config = 0x7f140005;
  }
}
