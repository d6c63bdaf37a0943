/*
 * Runs a foreground Android service that lays a drawing overlay over other apps: a transparent
 * CanvasView, a vertical list of tool options, a shape picker, and movable image and text
 * stickers, all placed in system windows through a FloatingViewManager. The first onStartCommand
 * inflates the views, fills the option list from the "Setting" preferences and attaches the
 * windows. While the static floatingViewManager stays non-null, later starts only react to the
 * "fromCapture", "fromPreview" or delete intents. Tool taps arrive through the AdapterDrawOption
 * callback and button taps through onClick; most of them switch the canvas mode or open a dialog
 * shown as an overlay window. Touch pass-through is toggled by disableWindowView and
 * enableWindowView, keyed on the manager's getdisabledrawtouch flag, and selection state shared
 * with the adapters lives in their Companion positions.
 */
package com.ralroren.drawonanyscreen.services;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ralroren.drawonanyscreen.R;
import com.ralroren.drawonanyscreen.binding.AdapterBrushColor;
import com.ralroren.drawonanyscreen.binding.AdapterDrawOption;
import com.ralroren.drawonanyscreen.binding.AdapterSpinner;
import com.ralroren.drawonanyscreen.binding.AdapterSticker;
import com.ralroren.drawonanyscreen.binding.AdapterTextColor;
import com.ralroren.drawonanyscreen.models.OptionModel;
import com.ralroren.drawonanyscreen.screen.Capture;
import com.ralroren.drawonanyscreen.screen.Creation;
import com.ralroren.drawonanyscreen.screen.Main;
import com.ralroren.drawonanyscreen.screen.Setting;
import com.ralroren.drawonanyscreen.utils.ViewAnimator;
import com.ralroren.drawonanyscreen.view.CanvasView;
import com.ralroren.drawonanyscreen.view.CurveView;
import com.ralroren.drawonanyscreen.view.StickerView;
import com.ralroren.drawonanyscreen.view.TextSticker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The service itself listens to the floating manager, the toolbar and shape buttons, text sticker
 * edit and delete events, the font spinner and canvas draw events, so all of these callbacks share
 * the fields below.
 */
public class FloatingViewService extends Service implements FloatingViewListener, View.OnClickListener, TextSticker.TextStickerListener, AdapterView.OnItemSelectedListener, CanvasView.DrawListener {
    /**
     * Intent extra holding the cutout safe area. onStartCommand hands it to setSafeInsetRect and
     * ignores any exception from that step.
     */
    public static final String EXTRA_CUTOUT_SAFE_AREA = "cutout_safe_area";

    /**
     * Keys in the default shared preferences. onTouchFinished writes them after a drag, and
     * loadOptions reads them only when "settings_save_last_position" is true.
     */
    private static final String PREF_KEY_LAST_POSITION_X = "last_position_x";
    private static final String PREF_KEY_LAST_POSITION_Y = "last_position_y";

    /**
     * Serves as the foreground notification id, the id cancelled on teardown, and the request code
     * of the Cancel action's PendingIntent.
     */
    public static final int NOTIFICATION_ID = 908114;
    /**
     * Brush alpha from 0 to 255. It is shown as a percentage with integer division: 255 gives 100,
     * and 128 gives 12800 / 255 = 50.
     */
    int brushopacityval = 255;
    /**
     * Stroke width shared by the pen and eraser dialogs. Both save it under the same "brushvalue"
     * key, so setting one width also changes the other.
     */
    float brushval = 20f;
    /**
     * Colours read by Color.parseColor, which accepts both the eight-digit ARGB and the six-digit
     * RGB forms mixed here. Index 0 is the starting colour of every text sticker. Adapter position
     * 0 stands for the custom colour slot, so the OK handlers index this array only for other
     * positions.
     */
    String[] colorpallete = new String[]{"#FFe87dff", "#FFC6FF00", "#FFE64A19", "#FFA5D6A7", "#FF00BCD4", "#FF4A148C", "#B39DDB", "#FFF59D", "#00838F", "#FFFFFF", "#00C853", "#E91E63", "#8D6E63", "#4DD0E1", "#FF7043", "#FFEB3B", "#2196F3", "#00695C", "#7986CB", "#F06292", "#1B5E20", "#616161", "#212121", "#AEEA00", "#BA68C8", "#AD1457", "#4527A0", "#9E9D24", "#3F51B5", "#D4E157", "#FF6F00", "#4DB6AC", "#673AB7", "#69F0AE", "#3E2723", "#1565C0", "#BBDEFB", "#AEEA00", "#8E24AA", "#1A237E", "#000000", "#00897B",};
    /**
     * Static and reassigned each time onStartCommand performs its full setup; it is null until
     * that setup has run.
     */
    public static CanvasView drawviewmain;
    /**
     * leftmenu is the panel faded by the "opacity" setting and hidden when the menu collapses.
     * mainrelative is the root of the drawoption layout and is the view passed to the
     * floatingViewManager calls.
     */
    public static RelativeLayout leftmenu, mainrelative;
    RecyclerView rvDrawOption;
    CardView cadrviewShapes;
    /**
     * Option entries in display order. Tools are matched by their label strings, so an entry's
     * adapter position shifts whenever removeFromList drops an earlier one. The draw tool is added
     * first and is never removed, so it stays at position 0.
     */
    ArrayList<OptionModel> optionList;
    AdapterDrawOption drawOptionAdapter;
    /**
     * imgmenu is the button that collapses or expands the menu. iconView is the small floating
     * icon shown while the menu is collapsed.
     */
    public static ImageView imgmenu, iconView;
    ImageView ivEye, ivsave, ivSettings, ivExit;
    /**
     * Last id given to a text sticker by addtextfun. It only grows within one service instance.
     */
    int counter = 0;
    /**
     * Container inside mainrelative that holds image and text stickers. disableWindowView hides it
     * and enableWindowView shows it again.
     */
    public static RelativeLayout rlMain;
    ArrayList<String> stickerUriList = new ArrayList<>();
    ArrayList<String> stickerPathList = new ArrayList<>();
    /**
     * Typefaces in the order returned by the "drawingfont" asset listing. The font spinner's
     * positions index this list.
     */
    ArrayList<Typeface> fontnameslist = new ArrayList<>();
    /**
     * Picked image waiting to become a sticker. Nothing in this class assigns it a new image.
     * Together with isimgsel and selectedimgPath it is consumed once, either by the full setup or
     * by the "CLOSE" broadcast.
     */
    public static Bitmap selectedimg;
    public static String selectedimgPath;
    /**
     * Hex string of the last palette colour applied by the brush dialog's OK button.
     */
    String selcolor;
    /**
     * True while the menu is expanded. The imgmenu handler and the icon handler flip it.
     */
    boolean ismenuopen = true;
    ImageView ivShapePen, ivShapeLine, ivShapeRectangle, ivShapeCircule, ivShapeEllipse, ivShapeQubicBezier, ivShapeQuadraticBezier;
    public static boolean isimgsel;

    /**
     * Every image sticker and text sticker added to rlMain, in order of addition. onTop moves an
     * entry to the end, and the clear action removes each tracked view from rlMain.
     */
    ArrayList<View> mViews = new ArrayList<>();

    AssetManager asstmgr;
    FloatingReciver floatingReciver;
    /**
     * Static window manager for the overlay. While it is non-null, onStartCommand returns before
     * rebuilding anything; destroy sets it back to null.
     */
    public static FloatingViewManager floatingViewManager;

    /**
     * Alpha applied to leftmenu, taken from the "opacity" setting; 1 means fully opaque.
     */
    float opacityValue = 1f;

    ImageLoader imageLoader;
    /**
     * Text sticker that was last added or tapped. onEdit edits it and onDelete untracks it.
     */
    TextSticker currentTextSticker;
    /**
     * Settings file named "Setting". The editor uses commit, which updates the in-memory values
     * before returning, so shapeviewSetup sees a new "shapeindexval" right after it is stored.
     */
    SharedPreferences settingperefrences;
    SharedPreferences.Editor editor;
    /**
     * Parsed from the string setting "positionvalue". A value that is not an integer makes
     * Integer.parseInt throw during setup.
     */
    int positionval = 1;
    /**
     * Raw "yes" or "no" strings read from the settings and compared case-insensitively.
     */
    String staddtx, stshape, ststicker, stcleardraw, stdrawmode, stmenubar;

    /**
     * The one image sticker in edit status. setCurrentEdit clears the old one before marking a new
     * one.
     */
    public static StickerView mCurrentView;

    /**
     * Index into stickerUriList and stickerPathList; -1 means nothing picked yet.
     */
    int selstickerval = -1;
    /**
     * stdeleteaction is the action of the notification's Cancel intent. onStartCommand compares it
     * case-insensitively.
     */
    String stimage, stdeleteaction = "deleteaction";

    /**
     * Handles every start. It first applies any "fromCapture", "fromPreview" or delete request to
     * the existing views, then returns early if the overlay already exists. Otherwise it builds
     * the whole overlay (inflation, preferences, adapters, assets, the floating manager, the
     * configurable options and the windows) and finally promotes the service to the foreground.
     * For example, a first start with no extras skips the request branches and builds everything;
     * a later start with "fromCapture" true only resets to draw mode and returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent. In that case these request branches are
        // skipped, and the later intent reads fall back as described there.
        if (intent != null) {
            boolean isFromCapture = intent.getBooleanExtra("fromCapture", false);
            // Acts only when an earlier start has built the views; on a fresh service this flag
            // changes nothing here.
            if (isFromCapture) {
                if (floatingViewManager != null) {
                    AdapterDrawOption.Companion.setPosition(0);
                    drawOptionAdapter.notifyDataSetChanged();
                    imgmenu.setVisibility(View.VISIBLE);
                    leftmenu.setVisibility(View.VISIBLE);
                    drawviewmain.setVisibility(View.VISIBLE);
                    drawviewmain.setMode(CanvasView.Mode.DRAW);
                    cadrviewShapes.setVisibility(View.GONE);
                    // Resets the save button background that was marked as selected when save was
                    // tapped.
                    ivsave.setBackgroundColor(Color.parseColor("#151d27"));
                    Toast.makeText(this, "Draw Mode Selected", Toast.LENGTH_SHORT).show();
                    // If drawing had been switched to pass-through, touches are routed to the
                    // canvas again.
                    if (floatingViewManager.getdisabledrawtouch()) {
                        enableWindowView();
                    }
                }
            } else {
                // Unlike the capture branch, these view calls are not behind the
                // floatingViewManager check, so they expect the views from an earlier full setup.
                boolean fromPreview = intent.getBooleanExtra("fromPreview", false);
                if (fromPreview) {
                    ismenuopen = false;
                    imgmenu.setImageResource(R.drawable.ic_floating_off);
                    ismenuopen = true;
                    ViewAnimator.animate(leftmenu).slideTopIn().duration(500).start();
                    leftmenu.setVisibility(View.VISIBLE);
                    imgmenu.setVisibility(View.VISIBLE);
                    drawviewmain.setVisibility(View.VISIBLE);
                    drawviewmain.setMode(CanvasView.Mode.DRAW);
                    cadrviewShapes.setVisibility(View.GONE);
                    Toast.makeText(this, "Draw Mode Selected", Toast.LENGTH_SHORT).show();
                    AdapterDrawOption.Companion.setPosition(0);
                    drawOptionAdapter.notifyDataSetChanged();

                    // The floating icon is hidden, and touches are restored, only when the manager
                    // exists.
                    if (floatingViewManager != null) {
                        iconView.setVisibility(View.GONE);
                        leftmenu.setVisibility(View.VISIBLE);
                        imgmenu.setVisibility(View.VISIBLE);
                        if (floatingViewManager.getdisabledrawtouch()) {
                            enableWindowView();
                        }
                    }
                }
            }

            // Delete request from the notification's Cancel action. It removes the stickers and
            // windows, drops the notification and stops the service.
            String action = intent.getAction();
            if (action != null && action.equalsIgnoreCase(stdeleteaction)) {
                try {
                    if (floatingViewManager != null) {
                        rlMain.removeAllViews();
                        floatingViewManager.removeAllViewToWindow();
                        floatingViewManager.removedrawview();
                    }
                    // stopForeground(false) leaves the notification posted, so the next step
                    // cancels it explicitly by id.
                    stopForeground(false);
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                    // stopSelf does not end this call. When the manager existed it is not cleared
                    // here, so the check below still returns early; destroy, run from onDestroy,
                    // clears it later.
                    stopSelf();
                } catch (Exception e) {
                    // Any failure during this teardown is printed and otherwise ignored.
                    e.printStackTrace();
                }
            }
        }

        // Makes the full setup run at most once per overlay. Nothing below is rebuilt until
        // destroy sets the manager to null.
        if (floatingViewManager != null) {
            return START_STICKY;
        }

        // Built now but posted only at the end, through startForeground, after the windows are
        // attached.
        Notification notification = createNotification(this);
        // Screen size in pixels. loadOptions uses it to turn the fractional start position into
        // coordinates.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Separate from the default shared preferences, which loadOptions, loadDynamicOptions and
        // onTouchFinished use.
        settingperefrences = getSharedPreferences("Setting", MODE_PRIVATE);
        editor = settingperefrences.edit();

        LayoutInflater inflater = LayoutInflater.from(this);
        // All three branches inflate the same drawoption layout, so the layout does not depend on
        // the intent.
        if (intent != null) {
            boolean isFromCapture = intent.getBooleanExtra("fromCapture", false);
            if (isFromCapture) {
                mainrelative = (RelativeLayout) inflater.inflate(R.layout.drawoption, null, false);
            } else {
                mainrelative = (RelativeLayout) inflater.inflate(R.layout.drawoption, null, false);
            }
        } else {
            mainrelative = (RelativeLayout) inflater.inflate(R.layout.drawoption, null, false);
        }

        iconView = (ImageView) inflater.inflate(R.layout.drawfloatingview, null, false);
        drawviewmain = mainrelative.findViewById(R.id.canvas);
        rlMain = mainrelative.findViewById(R.id.rlMain);
        // A transparent base lets the screen underneath show through the canvas.
        drawviewmain.setBaseColor(Color.TRANSPARENT);
        drawviewmain.setPaintStrokeColor(getResources().getColor(R.color.drawdefaultcolor));
        drawviewmain.drawListener(this);
        drawviewmain.setDrawer(CanvasView.Drawer.PEN);
        // Resets the stored shape index to 1, the pen, to match setDrawer above, so shapeviewSetup
        // highlights the pen button.
        editor.putInt("shapeindexval", 1);
        editor.commit();
        // Saved width, or 20 when never set; pen and eraser share it.
        brushval = settingperefrences.getFloat("brushvalue", 20f);
        drawviewmain.setPaintStrokeWidth(brushval);
        leftmenu = mainrelative.findViewById(R.id.leftmenu);
        imgmenu = mainrelative.findViewById(R.id.imgmenu);
        // Collapse or expand toggle. Collapsing hides the menu and shows the floating icon
        // instead; expanding slides the menu back in.
        imgmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ismenuopen) {
                    imgmenu.setImageResource(R.drawable.menudown);
                    ismenuopen = false;
                    leftmenu.setVisibility(View.GONE);
                    imgmenu.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);

                    // Shows the floating button and passes mainrelative to the manager's
                    // removeview while the menu is collapsed.
                    if (FloatingViewService.floatingViewManager != null) {
                        floatingViewManager.showfloatingbutton();
                        floatingViewManager.removeview(mainrelative);
                    }
                } else {
                    imgmenu.setImageResource(R.drawable.ic_floating_off);
                    ismenuopen = true;
                    // Slides the option panel in over 500 ms.
                    ViewAnimator.animate(leftmenu).slideTopIn().duration(500).start();
                    leftmenu.setVisibility(View.VISIBLE);
                    imgmenu.setVisibility(View.VISIBLE);
                    if (floatingViewManager != null)
                        floatingViewManager.removefloatingWindow();
                }
            }
        });

        // Panel alpha from the "opacity" setting, 1 when unset.
        opacityValue = settingperefrences.getFloat("opacity", 1f);
        leftmenu.setAlpha(opacityValue);
        // Order matters here. inIt finds the views and creates optionList, which adapterSetup
        // fills and which clickListener and shapeviewSetup depend on. Running any of them first
        // would dereference null fields.
        inIt();
        adapterSetup();
        clickListener();
        shapeviewSetup();
        // Starts with draw highlighted, brush colour position 0 (the custom colour slot), no
        // sticker picked (-1) and text colour position 0.
        AdapterDrawOption.Companion.setPosition(0);
        drawOptionAdapter.notifyDataSetChanged();
        AdapterBrushColor.Companion.setBrushColorPosition(0);

        AdapterSticker.Companion.setStickerPosition(-1);
        AdapterTextColor.Companion.setTextColorPosition(0);

        // Universal Image Loader setup: a weak memory cache, memory and disk caching, and a 400 ms
        // fade-in. RGB_565 bitmaps use 2 bytes per pixel instead of the 4 of ARGB_8888. init
        // configures the shared singleton.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        try {
            // Each file in the "drawingfont" assets folder becomes one Typeface. An IOException
            // from the listing is printed and leaves the font list empty.
            String[] fontnames = getAssets().list("drawingfont");
            for (int i = 0; i < fontnames.length; i++) {
                fontnameslist.add(Typeface.createFromAsset(getAssets(), "drawingfont" + "/" + fontnames[i]));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        asstmgr = getAssets();
        stickerPathList.clear();
        try {
            // Both sticker lists are appended in the same loop, one entry per asset file, so index
            // i names the same file in each.
            String[] files = getAssets().list("sticker");
            for (int i = 0; i < files.length; i++) {
                stickerUriList.add("assets://sticker" + "/" + files[i]);
                stickerPathList.add("sticker" + "/" + files[i]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        positionval = Integer.parseInt(settingperefrences.getString("positionvalue", "1"));

        // This service is passed as both the context and the listener of the new manager.
        floatingViewManager = new FloatingViewManager(this, this);
        floatingViewManager.setFixedTrashIconImage(R.drawable.ic_baseline_close_24);
        floatingViewManager.setActionTrashIconImage(R.drawable.floating_rouned);
        // Any exception here, including the one a null intent causes, is ignored and setup
        // continues.
        try {
            floatingViewManager.setSafeInsetRect(intent.getParcelableExtra(EXTRA_CUTOUT_SAFE_AREA));
        } catch (Exception e) {
        }

        // Applies the four optional tools. adapterSetup has already added text and shape, so for
        // those a "no" removes them. Sticker and clear drawing are appended only when addToList
        // finds no entry with that label. With default settings the list becomes draw, brush,
        // eraser, eraser size, undo, redo, text, shape, creation, sticker, clear, which puts
        // sticker at position 9 and clear at 10.
        staddtx = settingperefrences.getString("txt", "yes");
        if (staddtx.equalsIgnoreCase("no")) {
            removeFromList(new OptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_baseline_text_fields_24));
        } else {
            boolean isadded = addToList(new OptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_baseline_text_fields_24));
            if (isadded) {
                optionList.add(new OptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_baseline_text_fields_24));
            }
        }
        stshape = settingperefrences.getString("shape", "yes");
        if (stshape.equalsIgnoreCase("no")) {
            removeFromList(new OptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_baseline_format_shapes_24));
        } else {
            boolean isadded = addToList(new OptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_baseline_format_shapes_24));
            if (isadded) {
                optionList.add(new OptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_baseline_format_shapes_24));
            }
        }
        ststicker = settingperefrences.getString("sticker", "yes");
        if (ststicker.equalsIgnoreCase("no")) {
            removeFromList(new OptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_baseline_face_24));
        } else {
            boolean isadded = addToList(new OptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_baseline_face_24));
            if (isadded) {
                optionList.add(new OptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_baseline_face_24));
            }
        }
        stcleardraw = settingperefrences.getString("clearscreen", "yes");
        if (stcleardraw.equalsIgnoreCase("yes")) {
            boolean isadded = addToList(new OptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_baseline_cleaning_services_24));
            if (isadded) {
                optionList.add(new OptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_baseline_cleaning_services_24));
            }
        } else {
            removeFromList(new OptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_baseline_cleaning_services_24));
        }
        // One refresh after all four edits; removeFromList already refreshes on each removal.
        drawOptionAdapter.notifyDataSetChanged();
        stdrawmode = settingperefrences.getString("drawmode", "no");
        stmenubar = settingperefrences.getString("menubar", "no");
        // Reopens the menu from the floating icon. The same preferences are read again here, so
        // settings changed while the menu was collapsed reach the option list and the panel alpha
        // on reopening.
        iconView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                opacityValue = settingperefrences.getFloat("opacity", 1f);
                leftmenu.setAlpha(opacityValue);

                staddtx = settingperefrences.getString("txt", "yes");
                if (staddtx.equalsIgnoreCase("no")) {
                    removeFromList(new OptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_baseline_text_fields_24));
                } else {
                    boolean isadded = addToList(new OptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_baseline_text_fields_24));
                    if (isadded) {
                        optionList.add(new OptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_baseline_text_fields_24));
                    }
                }
                stshape = settingperefrences.getString("shape", "yes");
                if (stshape.equalsIgnoreCase("no")) {
                    removeFromList(new OptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_baseline_format_shapes_24));
                } else {
                    boolean isadded = addToList(new OptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_baseline_format_shapes_24));
                    if (isadded) {
                        optionList.add(new OptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_baseline_format_shapes_24));
                    }
                }
                ststicker = settingperefrences.getString("sticker", "yes");
                if (ststicker.equalsIgnoreCase("no")) {
                    removeFromList(new OptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_baseline_face_24));
                } else {
                    boolean isadded = addToList(new OptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_baseline_face_24));
                    if (isadded) {
                        optionList.add(new OptionModel(getResources().getString(R.string.stickerOnClick), R.drawable.ic_baseline_face_24));
                    }
                }
                stcleardraw = settingperefrences.getString("clearscreen", "yes");
                if (stcleardraw.equalsIgnoreCase("yes")) {
                    boolean isadded = addToList(new OptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_baseline_cleaning_services_24));
                    if (isadded) {
                        optionList.add(new OptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_baseline_cleaning_services_24));
                    }
                } else {
                    removeFromList(new OptionModel(getResources().getString(R.string.clearDrawingOnClick), R.drawable.ic_baseline_cleaning_services_24));
                }
                drawOptionAdapter.notifyDataSetChanged();

                stdrawmode = settingperefrences.getString("drawmode", "no");
                stmenubar = settingperefrences.getString("menubar", "no");

                imgmenu.setImageResource(R.drawable.ic_floating_off);
                ismenuopen = true;
                leftmenu.setVisibility(View.VISIBLE);
                imgmenu.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                // Hides the floating button and hands mainrelative back to the manager before
                // touches are routed to the canvas below.
                if (floatingViewManager != null) {
                    floatingViewManager.hidefloatingbutton();
                    floatingViewManager.adddrawview(mainrelative);
                }
                // The panel slides down from 300 px above its place over 500 ms.
                ViewAnimator.animate(leftmenu).translationY(-300, 0).duration(500).start();
                // Reopening always returns to drawing, even if pass-through was on before
                // collapsing.
                enableWindowView();

            }
        });
        // A tap on the bare overlay clears all selections: text sticker borders are hidden and the
        // image sticker leaves edit status.
        mainrelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int j = 0; j < rlMain.getChildCount(); j++) {
                    View nextChild = rlMain.getChildAt(j);
                    if (nextChild instanceof TextSticker)
                        ((TextSticker) nextChild).setBorderVisibility(false);
                }

                if (mCurrentView != null) {
                    mCurrentView.setInEditStatus(false);
                }
            }
        });
        // A picked image that is waiting is consumed once. The flag is cleared first, then the
        // bitmap is turned upright from its EXIF data and added as a sticker.
        if (isimgsel) {
            isimgsel = false;
            if (selectedimg != null) {
                selectedimg = rotateImageIfRequired(selectedimg, selectedimgPath);

                addImageSticker(selectedimg);
            }
        }
        // Windows are attached unless the intent asks for "fromCapture". A null intent makes
        // getBooleanExtra throw, and the catch attaches the windows anyway, so a sticky restart
        // still shows the overlay.
        FloatingViewManager.Options options;
        try {
            if (!intent.getBooleanExtra("fromCapture", false)) {
                loadDynamicOptions();
                options = loadOptions(metrics);
                floatingViewManager.addViewToWindow(iconView, mainrelative, options);
                // The icon stays hidden because the overlay opens expanded.
                iconView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            loadDynamicOptions();
            options = loadOptions(metrics);
            floatingViewManager.addViewToWindow(iconView, mainrelative, options);
            iconView.setVisibility(View.GONE);
        }
        // The same 300 px slide-down used when reopening from the icon.
        ViewAnimator.animate(leftmenu).translationY(-300, 0).duration(500).start();
        // From Android 14, startForeground needs a foreground service type; this passes the media
        // playback type. Older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        return START_STICKY;
    }

    /**
     * CanvasView.DrawListener callback. Drawing hides every text sticker's border, so selection
     * frames do not stay visible over the strokes.
     */
    public void onDraw() {
        for (int j = 0; j < rlMain.getChildCount(); j++) {
            View nextChild = rlMain.getChildAt(j);
            if (nextChild instanceof TextSticker)
                ((TextSticker) nextChild).setBorderVisibility(false);
        }

    }

    /**
     * Returns a bitmap turned upright according to the EXIF orientation stored in the file at
     * selectedImage. Only the 90, 180 and 270 degree rotations are handled; normal, mirrored and
     * transposed orientations return img unchanged, and so does a file whose EXIF cannot be read.
     * When a rotation happens the input bitmap is recycled, so callers must keep only the returned
     * one, as both callers do by reassigning selectedimg.
     */
    public static Bitmap rotateImageIfRequired(Bitmap img, String selectedImage) {

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(selectedImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ei == null) {
            return img;
        }
        // A missing tag reads as ORIENTATION_NORMAL, which falls to the default branch.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImageCamera(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImageCamera(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImageCamera(img, 270);
            default:
                return img;
        }
    }

    /**
     * Rotates clockwise by degree. createBitmap moves the rotated bounds back to the origin, so a
     * 400 x 300 image turned by 90 comes back as 300 x 400, and filtering smooths the resampled
     * pixels. The source bitmap is recycled afterwards and must not be drawn again.
     */
    public static Bitmap rotateImageCamera(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();

        return rotatedImg;
    }

    /**
     * Highlights exactly one shape button from the stored "shapeindexval": 1 pen, 2 line, 3
     * rectangle, 4 circle, 5 ellipse, 6 cubic Bezier, 7 quadratic Bezier, the same numbers onClick
     * stores. A background resource of 0 removes the highlight. Any other stored value leaves all
     * backgrounds as they were.
     */
    public void shapeviewSetup() {
        switch (settingperefrences.getInt("shapeindexval", 1)) {
            case 1:
                ivShapePen.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 2:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 3:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 4:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 5:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 6:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                ivShapeQuadraticBezier.setBackgroundResource(0);
                break;
            case 7:
                ivShapePen.setBackgroundResource(0);
                ivShapeLine.setBackgroundResource(0);
                ivShapeRectangle.setBackgroundResource(0);
                ivShapeCircule.setBackgroundResource(0);
                ivShapeEllipse.setBackgroundResource(0);
                ivShapeQubicBezier.setBackgroundResource(0);
                ivShapeQuadraticBezier.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                break;
        }
    }

    /**
     * Reports whether no entry with m's label exists yet. It does not add m; callers append it
     * themselves when this returns true. The scan stops at the first matching label, so i equals
     * the size only when nothing matched. For example, in the nine-entry list from adapterSetup a
     * text option stops the scan at 6, not 9, so the result is false. Icons are not compared.
     */
    public boolean addToList(OptionModel m) {
        int index = optionList.size();
        int i = 0;
        while (i < optionList.size() && !optionList.get(i).optionName.equals(m.optionName)) {
            i++;
        }
        if (index == i) {
            return true;
        } else
            return false;
    }

    /**
     * Removes the first entry whose label equals m's and refreshes the adapter. When none matches,
     * nothing changes and no refresh happens.
     */
    public void removeFromList(OptionModel m) {
        for (int i = 0; i < optionList.size(); i++) {
            if (optionList.get(i).optionName.equals(m.optionName)) {
                optionList.remove(i);
                drawOptionAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * All toolbar and shape buttons route to this service's onClick(View), which switches on the
     * view id.
     */
    private void clickListener() {
        ivEye.setOnClickListener(this);
        ivsave.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
        ivExit.setOnClickListener(this);

        ivShapePen.setOnClickListener(this);
        ivShapeLine.setOnClickListener(this);
        ivShapeRectangle.setOnClickListener(this);
        ivShapeCircule.setOnClickListener(this);
        ivShapeEllipse.setOnClickListener(this);
        ivShapeQubicBezier.setOnClickListener(this);
        ivShapeQuadraticBezier.setOnClickListener(this);
    }

    /**
     * Fills the nine fixed options and wires the option callback. The callback picks a branch by
     * comparing the tapped label with string resources, so labels must be unique. Branches that
     * only change the tool return at once. The brush, eraser size, sticker, text and clear
     * branches build a non-cancelable dialog, give it a dismiss listener that puts the canvas back
     * into drawing or erasing, and show it through showcustomdialog.
     */
    private void adapterSetup() {
        optionList.add(new OptionModel(getResources().getString(R.string.drawOnClick), R.drawable.ic_draw_pen_tool));
        optionList.add(new OptionModel(getResources().getString(R.string.drawBrushsizeClick), R.drawable.ic_draw_pen_color_size));
        optionList.add(new OptionModel(getResources().getString(R.string.eraserOnClick), R.drawable.ic_eraser));
        optionList.add(new OptionModel(getResources().getString(R.string.eraserSizeOnClick), R.drawable.ic_eraser_size));
        optionList.add(new OptionModel(getResources().getString(R.string.undoOnClick), R.drawable.ic_undo));
        optionList.add(new OptionModel(getResources().getString(R.string.redoOnClick), R.drawable.ic_redo));
        optionList.add(new OptionModel(getResources().getString(R.string.textOnClick), R.drawable.ic_baseline_text_fields_24));
        optionList.add(new OptionModel(getResources().getString(R.string.drawShapeOnClick), R.drawable.ic_baseline_format_shapes_24));
        optionList.add(new OptionModel(getResources().getString(R.string.creation), R.drawable.ic_creation_my));

        drawOptionAdapter = new AdapterDrawOption(this, optionList, new AdapterDrawOption.DrawItemClick() {
            public void onClick(String option, int position) {
                // Any option tap first shows the eye button in its drawing state and removes the
                // exit button's highlight.
                ivEye.setImageResource(R.drawable.ic_draw_mode_on);
                ivEye.setBackgroundResource(R.color.draw_item_unselected);
                ivExit.setBackgroundResource(0);
                // Creation tears the overlay down with the same sequence the exit and settings
                // buttons use, then opens the Creation screen. FLAG_ACTIVITY_NEW_TASK is needed
                // because a service has no task of its own.
                if (option.equals(getResources().getString(R.string.creation))) {

                    if (floatingViewManager != null) {
                        boolean isRemoved = floatingViewManager.removedrawview();
                        if (!isRemoved) {
                            floatingViewManager.adddrawview(mainrelative);
                        }
                        floatingViewManager.removeAllViewToWindow();
                    }
                    // stopSelf only requests the stop; the rest of this handler still runs and the
                    // activity is started.
                    stopForeground(false);
                    stopSelf();
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                    Intent intent1 = new Intent(FloatingViewService.this, Creation.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    return;
                } else if (option.equals(getString(R.string.drawOnClick))) {
                    drawviewmain.setVisibility(View.VISIBLE);
                    drawviewmain.setMode(CanvasView.Mode.DRAW);
                    cadrviewShapes.setVisibility(View.GONE);
                    Toast.makeText(FloatingViewService.this, "Draw Mode Selected", Toast.LENGTH_SHORT).show();
                    if (floatingViewManager.getdisabledrawtouch()) {
                        enableWindowView();
                    }
                    return;
                } else if (option.equals(getResources().getString(R.string.drawBrushsizeClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    final Dialog dialog = new Dialog(FloatingViewService.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialogdrawcolorsize);
                    // Touching outside the dialog and pressing back do not close it. Only the
                    // close icon, OK and Cancel dismiss it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    ImageView cancelicon = dialog.findViewById(R.id.close);
                    cancelicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // setting up brush size
                    SeekBar brushsize = dialog.findViewById(R.id.paintseekbar);
                    TextView opacitytx = dialog.findViewById(R.id.tvDrawTransparency);
                    CurveView cv = dialog.findViewById(R.id.curveView);

                    SeekBar opacity = dialog.findViewById(R.id.transparencyseekbar);
                    TextView brushtx = dialog.findViewById(R.id.tvDrawCurrentSize);
                    RecyclerView rvBrushColor = dialog.findViewById(R.id.rvBrushColor);
                    cv.setStrokeWidth(brushval);
                    // The preview starts from the canvas's current colour and the current width
                    // and alpha.
                    cv.setPaintColor(drawviewmain.getPaintStrokeColor());
                    cv.setColorAlpha(brushopacityval);
                    // A one-element array, so the listener below can change a value captured by
                    // the anonymous class. It holds the last custom colour, starting from the
                    // pen's.
                    final int[] colorTemp = {drawviewmain.getPaintStrokeColor()};
                    TextView okTxt = dialog.findViewById(R.id.dialogok);
                    TextView cancelTxt = dialog.findViewById(R.id.dialogCancel);

                    // A custom pick selects slot 0 and applies at once, while a palette tap only
                    // previews on the curve. OK later reads the adapter position to decide which
                    // colour to keep.
                    AdapterBrushColor adapterBrushColor = new AdapterBrushColor(FloatingViewService.this, colorpallete, new AdapterBrushColor.BrushColorClick() {
                        @Override
                        public void OnBrushColorClick(int color) {
                            colorTemp[0] = color;
                            cv.setPaintColor(color);
                            cv.setColorAlpha(brushopacityval);
                            AdapterBrushColor.Companion.setBrushColorPosition(0);
                            drawviewmain.setPaintStrokeColor(color);
                        }

                        @Override
                        public void OnDefaultBrushColorClick(int pos) {
                            cv.setPaintColor(Color.parseColor(colorpallete[pos]));
                            cv.setColorAlpha(brushopacityval);
                        }
                    });
                    rvBrushColor.setHasFixedSize(true);
                    rvBrushColor.setLayoutManager(new LinearLayoutManager(FloatingViewService.this, LinearLayoutManager.HORIZONTAL, false));
                    rvBrushColor.setAdapter(adapterBrushColor);


                    // Reloads the saved width, so a width from a dialog closed without OK does not
                    // carry over. Example: with 20 saved, the slider moved to 35 and then Cancel,
                    // brushval holds 35 until the next open, which reads 20 again.
                    brushval = settingperefrences.getFloat("brushvalue", 20f);
                    brushtx.setText("" + (int) brushval);
                    // Percentage by integer division; an alpha of 128 shows 50.
                    opacitytx.setText("" + (brushopacityval * 100 / 255));

                    opacity.setProgress(brushopacityval);
                    opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            // Progress 0 is ignored, so the alpha never drops to 0 and keeps its
                            // last positive value.
                            if (i > 0) {
                                brushopacityval = i;
                                opacitytx.setText("" + (brushopacityval * 100 / 255));
                                cv.setColorAlpha(brushopacityval);
                                drawviewmain.setOpacity(brushopacityval);

                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    // Applies the saved width to the canvas before the user touches the slider.
                    drawviewmain.setPaintStrokeWidth(brushval);
                    brushsize.setProgress((int) brushval);
                    brushsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            // The same guard applies: a width of 0 is never taken from the slider.
                            if (i > 0) {
                                brushtx.setText("" + i);
                                brushval = i;
                                cv.setStrokeWidth(brushval);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    okTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Brush colour position 0 means the colour picked through
                            // OnBrushColorClick, held in colorTemp (the pen's colour until one is
                            // picked). Any other position indexes colorpallete.
                            if (AdapterBrushColor.Companion.getBrushColorPosition() == 0) {
                                drawviewmain.setPaintStrokeColor(colorTemp[0]);

                            } else {
                                // Any position other than 0 indexes the palette directly; position
                                // 5 picks "#FF4A148C".
                                selcolor = colorpallete[AdapterBrushColor.Companion.getBrushColorPosition()];
                                drawviewmain.setPaintStrokeColor(Color.parseColor(selcolor));
                            }
                            // The width is saved only here, so it survives restarts through the
                            // "brushvalue" key.
                            drawviewmain.setPaintStrokeWidth(brushval);
                            Toast.makeText(FloatingViewService.this, "Draw stroke width changed", Toast.LENGTH_SHORT).show();
                            editor.putFloat("brushvalue", brushval);
                            editor.commit();
                            dialog.dismiss();
                            // Returns to the draw tool, highlighted at position 0, and routes
                            // touches back to the canvas.
                            AdapterDrawOption.Companion.setPosition(0);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.DRAW);
                            if (floatingViewManager.getdisabledrawtouch()) {
                                enableWindowView();
                            }
                        }
                    });
                    cancelTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            AdapterDrawOption.Companion.setPosition(0);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.DRAW);
                            if (floatingViewManager.getdisabledrawtouch()) {
                                enableWindowView();
                            }
                        }
                    });
                    // Runs after every dismissal, including the OK and Cancel paths, so the draw
                    // highlight and draw mode are also set after the close icon.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            AdapterDrawOption.Companion.setPosition(0);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.DRAW);
                        }

                    });

                    showcustomdialog(dialog);
                } else if (option.equals(getResources().getString(R.string.eraserOnClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    drawviewmain.setDrawer(CanvasView.Drawer.PEN);
                    editor.putInt("shapeindexval", 1);
                    editor.commit();
                    shapeviewSetup();
                    Toast.makeText(FloatingViewService.this, "Erase mode selected", Toast.LENGTH_SHORT).show();
                    drawviewmain.setMode(CanvasView.Mode.ERASER);
                    if (floatingViewManager.getdisabledrawtouch()) {
                        enableWindowView();
                    }
                    return;
                } else if (option.equals(getResources().getString(R.string.eraserSizeOnClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    final Dialog eraserdialog = new Dialog(FloatingViewService.this);
                    eraserdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    eraserdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    eraserdialog.setContentView(R.layout.dialogerasersize);
                    eraserdialog.setCanceledOnTouchOutside(false);
                    eraserdialog.setCancelable(false);

                    ImageView cancelicon = eraserdialog.findViewById(R.id.close);
                    cancelicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            eraserdialog.dismiss();

                        }
                    });
                    // setting up eraser size
                    SeekBar brushsize = eraserdialog.findViewById(R.id.paintseekbar);
                    TextView brushtx = eraserdialog.findViewById(R.id.tvCurrentSize);

                    // Reloaded from the saved value, as in the brush dialog.
                    brushval = settingperefrences.getFloat("brushvalue", 20f);
                    brushtx.setText("" + (int) brushval);

                    drawviewmain.setPaintStrokeWidth(brushval);
                    brushsize.setProgress((int) brushval);
                    brushsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            // Zero is ignored; the width keeps its last positive value.
                            if (i > 0) {
                                brushtx.setText("" + i);
                                brushval = i;
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });

                    TextView okTxt = eraserdialog.findViewById(R.id.select);
                    TextView cancelTxt = eraserdialog.findViewById(R.id.cancel);
                    okTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            drawviewmain.setPaintStrokeWidth(brushval);
                            Toast.makeText(FloatingViewService.this, "Eraser stroke width changed", Toast.LENGTH_SHORT).show();
                            editor.putFloat("brushvalue", brushval);
                            editor.commit();
                            eraserdialog.dismiss();
                            // Finds the eraser's current position, since removed options before it
                            // shift it. The value is -1 if the eraser is absent, which leaves
                            // nothing highlighted.
                            int index = -1;
                            for (int i = 0; i < optionList.size(); i++) {
                                if (optionList.get(i).optionName.equals(getResources().getString(R.string.eraserOnClick))) {
                                    index = i;
                                    break;
                                }
                            }
                            AdapterDrawOption.Companion.setPosition(index);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.ERASER);
                            if (floatingViewManager.getdisabledrawtouch()) {
                                enableWindowView();
                            }
                        }
                    });
                    cancelTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            eraserdialog.dismiss();
                            int index = -1;
                            for (int i = 0; i < optionList.size(); i++) {
                                if (optionList.get(i).optionName.equals(getResources().getString(R.string.eraserOnClick))) {
                                    index = i;
                                    break;
                                }
                            }
                            AdapterDrawOption.Companion.setPosition(index);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.ERASER);
                            if (floatingViewManager.getdisabledrawtouch()) {
                                enableWindowView();
                            }
                        }
                    });
                    // Every dismissal ends in eraser mode with the eraser highlighted, whichever
                    // control closed the dialog.
                    eraserdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            int index = -1;
                            for (int i = 0; i < optionList.size(); i++) {
                                if (optionList.get(i).optionName.equals(getResources().getString(R.string.eraserOnClick))) {
                                    index = i;
                                    break;
                                }
                            }
                            AdapterDrawOption.Companion.setPosition(index);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.ERASER);
                        }

                    });
                    showcustomdialog(eraserdialog);
                } else if (option.equals(getResources().getString(R.string.undoOnClick))) {
                    // Undo records the highlighted tool now and restores it 200 ms later, so the
                    // highlight goes back to the tool that was in use before this tap.
                    final int tempposition = AdapterDrawOption.Companion.getPosition();
                    // The no-argument Handler binds to the calling thread's looper, which here is
                    // the main thread that delivers clicks.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            AdapterDrawOption.Companion.setPosition(tempposition);
                            drawOptionAdapter.notifyDataSetChanged();
                        }
                    };
                    handler.postDelayed(r, 200);

                    cadrviewShapes.setVisibility(View.GONE);
                    // undo returns false when nothing is left, and a message is shown instead.
                    if (!drawviewmain.undo()) {
                        Toast.makeText(FloatingViewService.this, "No more undo", Toast.LENGTH_SHORT).show();
                    }
                    drawviewmain.setVisibility(View.VISIBLE);
                    if (floatingViewManager.getdisabledrawtouch()) {
                        enableWindowView();
                    }
                    return;
                } else if (option.equals(getResources().getString(R.string.redoOnClick))) {
                    // Redo mirrors undo, with the same 200 ms highlight restore.
                    final int tempposition = AdapterDrawOption.Companion.getPosition();
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            AdapterDrawOption.Companion.setPosition(tempposition);
                            drawOptionAdapter.notifyDataSetChanged();
                        }
                    };
                    handler.postDelayed(r, 200);

                    cadrviewShapes.setVisibility(View.GONE);
                    if (!drawviewmain.redo()) {
                        Toast.makeText(FloatingViewService.this, "No more redo", Toast.LENGTH_SHORT).show();
                    }
                    drawviewmain.setVisibility(View.VISIBLE);
                    if (floatingViewManager.getdisabledrawtouch()) {
                        enableWindowView();
                    }
                    return;
                } else if (option.equals(getResources().getString(R.string.drawShapeOnClick))) {
                    cadrviewShapes.setVisibility(View.VISIBLE);
                    drawviewmain.setVisibility(View.VISIBLE);
                    if (floatingViewManager.getdisabledrawtouch()) {
                        enableWindowView();
                    }
                    return;
                } else if (option.equals(getResources().getString(R.string.stickerOnClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    final Dialog dialog = new Dialog(FloatingViewService.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialogsticker);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    ImageView cancelicon = dialog.findViewById(R.id.close);
                    cancelicon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                        }
                    });
                    final RecyclerView gvSticker = dialog.findViewById(R.id.gvSticker);
                    // The adapter needs the grid's measured width, which is known only after
                    // layout, so it is created in a global layout callback. The callback removes
                    // itself first so it runs once.
                    gvSticker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            gvSticker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            final int width = gvSticker.getMeasuredWidth();
                            AdapterSticker adapterSticker = new AdapterSticker(FloatingViewService.this, stickerUriList, new AdapterSticker.OnStickerClick() {
                                @Override
                                public void onClick(int position) {
                                    // Stores the tapped index. It is not reset when the dialog
                                    // closes, so the next dialog's OK reuses it.
                                    selstickerval = position;
                                }
                            }, width);

                            gvSticker.setHasFixedSize(true);
                            gvSticker.setLayoutManager(new GridLayoutManager(FloatingViewService.this, 3, GridLayoutManager.VERTICAL, false));
                            gvSticker.setAdapter(adapterSticker);
                        }
                    });

                    TextView okTxt = dialog.findViewById(R.id.select);
                    TextView cancelTxt = dialog.findViewById(R.id.cancel);
                    okTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (floatingViewManager == null) {
                                    return;
                                }
                                // If drawing currently takes touches, this switches to
                                // pass-through through disableWindowView. addImageSticker then
                                // calls enableWindowView when getdisabledrawtouch reports true,
                                // before it adds the sticker.
                                if (!floatingViewManager.getdisabledrawtouch()) {
                                    AdapterDrawOption.Companion.setPosition(-1);
                                    drawOptionAdapter.notifyDataSetChanged();
                                    drawviewmain.setVisibility(View.VISIBLE);
                                    drawviewmain.setMode(CanvasView.Mode.DRAW);
                                    cadrviewShapes.setVisibility(View.GONE);
                                    if (floatingViewManager.getdisabledrawtouch()) {
                                        enableWindowView();
                                    }
                                    disableWindowView();
                                    Toast.makeText(FloatingViewService.this, "Draw mode disabled", Toast.LENGTH_SHORT).show();
                                }
                                // Clears the grid highlight for the next dialog.
                                AdapterSticker.Companion.setStickerPosition(-1);
                                // try-with-resources closes the stream. While selstickerval is
                                // still -1, get throws, the exception is logged and the dialog
                                // stays open.
                                try (InputStream sticker = asstmgr.open(stickerPathList.get(selstickerval))) {
                                    addImageSticker(BitmapFactory.decodeStream(sticker));
                                }
                                // Reached only when the sticker was added without an exception.
                                dialog.dismiss();
                            } catch (Exception e) {
                                Log.e("FloatingViewService", e.toString());
                            }
                        }
                    });
                    cancelTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AdapterSticker.Companion.setStickerPosition(-1);
                            dialog.dismiss();
                            AdapterDrawOption.Companion.setPosition(0);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.DRAW);
                            if (floatingViewManager.getdisabledrawtouch()) {
                                enableWindowView();
                            }
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            AdapterSticker.Companion.setStickerPosition(-1);
                            AdapterDrawOption.Companion.setPosition(0);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.DRAW);
                        }

                    });
                    showcustomdialog(dialog);
                } else if (option.equals(getResources().getString(R.string.textOnClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    final Dialog textdialog = new Dialog(FloatingViewService.this);
                    textdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    textdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    textdialog.setContentView(R.layout.dialogaddedtext);
                    textdialog.setCanceledOnTouchOutside(false);
                    textdialog.setCancelable(false);

                    ImageView closedialog = textdialog.findViewById(R.id.close);
                    closedialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textdialog.dismiss();
                        }
                    });
                    EditText edittext = textdialog.findViewById(R.id.edittext);
                    TextView addttxtTxt = textdialog.findViewById(R.id.select);
                    addttxtTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Blank or whitespace-only text is refused with a message, and the
                            // dialog stays open.
                            if (edittext.getText().toString().trim().length() <= 0) {
                                Toast.makeText(FloatingViewService.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (floatingViewManager == null) {
                                return;
                            }
                            // The same pass-through sequence as the sticker OK handler, run before
                            // addtextfun, which itself calls enableWindowView when
                            // getdisabledrawtouch reports true.
                            if (!floatingViewManager.getdisabledrawtouch()) {
                                AdapterDrawOption.Companion.setPosition(-1);
                                drawOptionAdapter.notifyDataSetChanged();
                                drawviewmain.setVisibility(View.VISIBLE);
                                drawviewmain.setMode(CanvasView.Mode.DRAW);
                                cadrviewShapes.setVisibility(View.GONE);
                                if (floatingViewManager.getdisabledrawtouch()) {
                                    enableWindowView();
                                }
                                disableWindowView();
                                Toast.makeText(FloatingViewService.this, "Draw mode disabled", Toast.LENGTH_SHORT).show();
                            }
                            addtextfun(edittext.getText().toString());
                            textdialog.dismiss();
                        }
                    });
                    TextView cancelTxt = textdialog.findViewById(R.id.cancel);
                    cancelTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textdialog.dismiss();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.DRAW);
                            AdapterDrawOption.Companion.setPosition(0);
                            drawOptionAdapter.notifyDataSetChanged();
                            if (floatingViewManager.getdisabledrawtouch()) {
                                enableWindowView();
                            }

                        }
                    });
                    textdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            AdapterDrawOption.Companion.setPosition(0);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.DRAW);
                        }

                    });
                    showcustomdialog(textdialog);
                } else if (option.equals(getResources().getString(R.string.clearDrawingOnClick))) {
                    cadrviewShapes.setVisibility(View.GONE);
                    final Dialog clearDialog = new Dialog(FloatingViewService.this);
                    clearDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    clearDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    clearDialog.setContentView(R.layout.dialoggeneral);
                    clearDialog.setCanceledOnTouchOutside(false);
                    clearDialog.setCancelable(false);

                    TextView yesTxt = clearDialog.findViewById(R.id.yes);
                    yesTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // undo returns false once nothing is left, so this loop steps back
                            // through all strokes.
                            while (drawviewmain.undo()) {
                            }
                            brushval = 20;

                            int i = 0;
                            // Removes each tracked view from rlMain before the list itself is
                            // cleared.
                            while (i < mViews.size()) {
                                try {
                                    rlMain.removeView(mViews.get(i));
                                    i++;
                                } catch (Exception e) {
                                }
                            }
                            mViews.clear();

                            // Restores the starting look: transparent base, default pen colour and
                            // the saved width.
                            drawviewmain.setBaseColor(Color.TRANSPARENT);
                            drawviewmain.setPaintStrokeColor(getResources().getColor(R.color.drawdefaultcolor));
                            brushval = settingperefrences.getFloat("brushvalue", 20f);
                            drawviewmain.setPaintStrokeWidth(brushval);
                            drawviewmain.setMode(CanvasView.Mode.DRAW);
                            // performClick runs the pen case of onClick, which sets the pen
                            // drawer, stores index 1 and refreshes the shape highlights.
                            ivShapePen.performClick();

                            // The current image and text stickers are also removed from mViews and
                            // rlMain here; the two fields keep their references.
                            if (mCurrentView != null) {
                                mViews.remove(mCurrentView);
                                rlMain.removeView(mCurrentView);
                                drawviewmain.setVisibility(View.VISIBLE);
                                drawviewmain.setMode(CanvasView.Mode.DRAW);
                                cadrviewShapes.setVisibility(View.GONE);
                                AdapterDrawOption.Companion.setPosition(0);
                                drawOptionAdapter.notifyDataSetChanged();
                            }
                            if (currentTextSticker != null) {
                                mViews.remove(currentTextSticker);
                                rlMain.removeView(currentTextSticker);
                                drawviewmain.setVisibility(View.VISIBLE);
                                drawviewmain.setMode(CanvasView.Mode.DRAW);
                                cadrviewShapes.setVisibility(View.GONE);
                                AdapterDrawOption.Companion.setPosition(0);
                                drawOptionAdapter.notifyDataSetChanged();
                            }
                            Toast.makeText(FloatingViewService.this, "Drawing cleared", Toast.LENGTH_SHORT).show();
                            clearDialog.dismiss();
                            AdapterDrawOption.Companion.setPosition(0);
                            drawOptionAdapter.notifyDataSetChanged();
                            // A clear also turns pass-through off and says so.
                            if (floatingViewManager.getdisabledrawtouch()) {
                                enableWindowView();
                                Toast.makeText(FloatingViewService.this, "Draw mode enabled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    TextView cancelTxt = clearDialog.findViewById(R.id.cancel);
                    cancelTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel leaves the drawing untouched; the dismiss listener below then
                            // resets the highlight and mode.
                            clearDialog.dismiss();
                            AdapterDrawOption.Companion.setPosition(0);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.DRAW);

                        }
                    });
                    clearDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            AdapterDrawOption.Companion.setPosition(0);
                            drawOptionAdapter.notifyDataSetChanged();
                            drawviewmain.setVisibility(View.VISIBLE);
                            drawviewmain.setMode(CanvasView.Mode.DRAW);
                            // This runs on every dismissal of the clear dialog, so afterwards
                            // drawing takes touches again, whichever button closed it.
                            if (floatingViewManager.getdisabledrawtouch()) {
                                enableWindowView();
                            }
                        }

                    });
                    showcustomdialog(clearDialog);
                }
            }
        });

        // A one-column vertical grid, so the options stack in optionList order.
        rvDrawOption.setHasFixedSize(true);
        rvDrawOption.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rvDrawOption.setAdapter(drawOptionAdapter);
    }

    /**
     * Looks up the views in mainrelative and creates an empty optionList. It must run after
     * mainrelative is inflated and before adapterSetup.
     */
    private void inIt() {
        rvDrawOption = mainrelative.findViewById(R.id.rvDrawOption);
        optionList = new ArrayList<>();
        ivEye = mainrelative.findViewById(R.id.ivEye);
        ivsave = mainrelative.findViewById(R.id.ivsave);
        ivSettings = mainrelative.findViewById(R.id.ivSettings);
        ivExit = mainrelative.findViewById(R.id.ivExit);

        cadrviewShapes = mainrelative.findViewById(R.id.cadrviewShapes);

        ivShapePen = mainrelative.findViewById(R.id.ivShapePen);
        ivShapeLine = mainrelative.findViewById(R.id.ivShapeLine);
        ivShapeRectangle = mainrelative.findViewById(R.id.ivShapeRectangle);
        ivShapeCircule = mainrelative.findViewById(R.id.ivShapeCircule);
        ivShapeEllipse = mainrelative.findViewById(R.id.ivShapeEllipse);
        ivShapeQubicBezier = mainrelative.findViewById(R.id.ivShapeQubicBezier);
        ivShapeQuadraticBezier = mainrelative.findViewById(R.id.ivShapeQuadraticBezier);
    }

    /**
     * Receives the "CLOSE" and "ERROR" broadcasts registered in onCreate. "CLOSE" adds a waiting
     * picked image as a sticker and brings the overlay back. "ERROR" restores the menu and draw
     * mode without adding anything.
     */
    public class FloatingReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only broadcasts whose action is one of these two.
            if (intent.getAction().equals("CLOSE")) {
                // "CLOSE" does nothing unless an image is waiting. The flag is cleared before use,
                // so each image is added once.
                if (isimgsel) {
                    isimgsel = false;
                    if (selectedimg != null) {
                        // Reassigned because rotation may recycle the old bitmap.
                        selectedimg = rotateImageIfRequired(selectedimg, selectedimgPath);

                        addImageSticker(selectedimg);
                        if (floatingViewManager != null) {
                            floatingViewManager.hidefloatingbutton();
                            floatingViewManager.adddrawview(mainrelative);
                        }
                        if (floatingViewManager.getdisabledrawtouch()) {
                            enableWindowView();
                        }
                    }
                }
            } else if (intent.getAction().equals("ERROR")) {
                // Hands mainrelative back to the manager and hides the floating button before the
                // menu is shown.
                if (floatingViewManager != null) {
                    floatingViewManager.hidefloatingbutton();
                    floatingViewManager.adddrawview(mainrelative);
                }
                // Shows the menu again in draw mode with draw highlighted.
                AdapterDrawOption.Companion.setPosition(0);
                drawOptionAdapter.notifyDataSetChanged();
                imgmenu.setVisibility(View.VISIBLE);
                leftmenu.setVisibility(View.VISIBLE);
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                cadrviewShapes.setVisibility(View.GONE);
                if (floatingViewManager.getdisabledrawtouch()) {
                    enableWindowView();
                }
            }
        }
    }

    /**
     * Handles the toolbar buttons and the seven shape buttons by view id. Each shape case sets the
     * drawer, stores the matching "shapeindexval" and refreshes the highlight. The other cases
     * leave the overlay, open another screen or toggle pass-through.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            // Exit uses the same teardown as the creation option, then opens Main with "open" set
            // to "services" in a new task.
            case R.id.ivExit:
                ivExit.setBackgroundResource(R.drawable.draw_item_selected_rouned);
                if (floatingViewManager != null) {
                    boolean isRemoved = floatingViewManager.removedrawview();
                    if (!isRemoved) {
                        floatingViewManager.adddrawview(mainrelative);
                    }
                    floatingViewManager.removeAllViewToWindow();
                }
                // The notification stays posted after stopForeground(false), so it is cancelled by
                // id.
                stopForeground(false);
                stopSelf();
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                AdapterDrawOption.Companion.setPosition(0);
                drawOptionAdapter.notifyDataSetChanged();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                ivExit.setBackgroundResource(0);
                AdapterDrawOption.Companion.setPosition(0);
                drawOptionAdapter.notifyDataSetChanged();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                ivExit.setBackgroundResource(0);
                Intent intent = new Intent(this, Main.class);
                intent.putExtra("open", "services");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            // Circle is stored as 4; the numbers in these cases match the switch in
            // shapeviewSetup.
            case R.id.ivShapeCircule:
                drawviewmain.setDrawer(CanvasView.Drawer.CIRCLE);
                editor.putInt("shapeindexval", 4);
                editor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (floatingViewManager.getdisabledrawtouch()) {
                    enableWindowView();
                }
                return;
            case R.id.ivShapeEllipse:
                drawviewmain.setDrawer(CanvasView.Drawer.ELLIPSE);
                editor.putInt("shapeindexval", 5);
                editor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                shapeviewSetup();

                if (floatingViewManager.getdisabledrawtouch()) {
                    enableWindowView();
                }
                return;
            case R.id.ivShapeLine:
                drawviewmain.setDrawer(CanvasView.Drawer.LINE);
                editor.putInt("shapeindexval", 2);
                editor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (floatingViewManager.getdisabledrawtouch()) {
                    enableWindowView();
                }
                return;
            case R.id.ivShapePen:
                drawviewmain.setDrawer(CanvasView.Drawer.PEN);
                editor.putInt("shapeindexval", 1);
                editor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                shapeviewSetup();

                if (floatingViewManager.getdisabledrawtouch()) {
                    enableWindowView();
                }
                return;
            case R.id.ivShapeQubicBezier:
                drawviewmain.setDrawer(CanvasView.Drawer.QUBIC_BEZIER);
                editor.putInt("shapeindexval", 6);
                editor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                shapeviewSetup();

                if (floatingViewManager.getdisabledrawtouch()) {
                    enableWindowView();
                }
                return;
            case R.id.ivShapeQuadraticBezier:
                drawviewmain.setDrawer(CanvasView.Drawer.QUADRATIC_BEZIER);
                editor.putInt("shapeindexval", 7);
                editor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (floatingViewManager.getdisabledrawtouch()) {
                    enableWindowView();
                }
                return;
            case R.id.ivShapeRectangle:
                drawviewmain.setDrawer(CanvasView.Drawer.RECTANGLE);
                editor.putInt("shapeindexval", 3);
                editor.commit();
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                shapeviewSetup();
                if (floatingViewManager.getdisabledrawtouch()) {
                    enableWindowView();
                }
                return;
            // Settings opens the Setting screen with "main" set to "no", then tears the overlay
            // down. The next start rebuilds it and reads the new values.
            case R.id.ivSettings:
                Intent intent1 = new Intent(this, Setting.class);
                intent1.putExtra("main", "no");
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                if (floatingViewManager != null) {
                    boolean isRemoved = floatingViewManager.removedrawview();
                    if (!isRemoved) {
                        floatingViewManager.adddrawview(mainrelative);
                    }
                    floatingViewManager.removeAllViewToWindow();
                }
                stopForeground(false);
                stopSelf();
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                return;
            // Save clears the draw highlight, hides the menus and the shape picker, and removes
            // selection marks from the stickers, then starts Capture in a new task. The
            // "fromCapture" branch of onStartCommand and the "ERROR" broadcast are the paths that
            // show the menus again.
            case R.id.ivsave:
                AdapterDrawOption.Companion.setPosition(-1);
                drawOptionAdapter.notifyDataSetChanged();
                // The save button stays marked until the "fromCapture" branch resets its
                // background.
                ivsave.setBackgroundResource(R.color.draw_item_selected);
                imgmenu.setVisibility(View.GONE);
                leftmenu.setVisibility(View.GONE);
                cadrviewShapes.setVisibility(View.GONE);
                if (mCurrentView != null)
                    mCurrentView.setInEditStatus(false);
                for (int j = 0; j < rlMain.getChildCount(); j++) {
                    View nextChild = rlMain.getChildAt(j);
                    if (nextChild instanceof TextSticker)
                        ((TextSticker) nextChild).setBorderVisibility(false);
                }

                Intent intent2 = new Intent(getApplicationContext(), Capture.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent2);
                return;
            // The eye button toggles between drawing and pass-through. When drawing takes touches
            // it clears the highlight and calls disableWindowView; otherwise it highlights draw
            // and calls enableWindowView.
            case R.id.ivEye:
                if (floatingViewManager == null) {
                    return;
                }
                if (!floatingViewManager.getdisabledrawtouch()) {
                    AdapterDrawOption.Companion.setPosition(-1);
                    drawOptionAdapter.notifyDataSetChanged();
                    drawviewmain.setVisibility(View.VISIBLE);
                    drawviewmain.setMode(CanvasView.Mode.DRAW);
                    cadrviewShapes.setVisibility(View.GONE);
                    if (floatingViewManager.getdisabledrawtouch()) {
                        enableWindowView();
                    }
                    disableWindowView();
                    Toast.makeText(this, "Draw mode disabled", Toast.LENGTH_SHORT).show();
                } else {
                    AdapterDrawOption.Companion.setPosition(0);
                    drawOptionAdapter.notifyDataSetChanged();
                    enableWindowView();
                    Toast.makeText(this, "Draw mode enabled", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * Static, so it can be called without an instance. It shows the menu button and panel and ends
     * sticker editing, and it needs the static views from a full setup.
     */
    public static void showFloat() {
        imgmenu.setVisibility(View.VISIBLE);
        leftmenu.setVisibility(View.VISIBLE);
        if (mCurrentView != null)
            mCurrentView.setInEditStatus(false);
    }

    /**
     * Switches to pass-through. It shrinks StickerView children of mainrelative to wrap content
     * and hides the sticker layer and the canvas. It then calls the manager's removedrawview and
     * disabledrawview with mainrelative, sets its flag to true, and shows the eye button in
     * display mode.
     */
    private void disableWindowView() {
        for (int i = 0; i < mainrelative.getChildCount(); i++) {
            View nextChild = mainrelative.getChildAt(i);
            if (nextChild instanceof StickerView)
                nextChild.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        rlMain.setVisibility(View.GONE);
        floatingViewManager.removedrawview();
        floatingViewManager.disabledrawview(mainrelative);
        floatingViewManager.setdisabledrawtouch(true);
        drawviewmain.setVisibility(View.GONE);
        ivEye.setImageResource(R.drawable.ic_draw_display_mode_on);
        ivEye.setBackgroundResource(R.color.draw_item_selected);
    }

    /**
     * Reverses disableWindowView. StickerView children fill the parent again and the sticker layer
     * and canvas show. The manager receives removedrawview, a false flag and adddrawviewtowindow,
     * in that order. Option paths that find the flag true call this.
     */
    public void enableWindowView() {
        for (int i = 0; i < mainrelative.getChildCount(); i++) {
            View nextChild = mainrelative.getChildAt(i);
            if (nextChild instanceof StickerView)
                nextChild.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        rlMain.setVisibility(View.VISIBLE);

        floatingViewManager.removedrawview();
        floatingViewManager.setdisabledrawtouch(false);
        floatingViewManager.adddrawviewtowindow(mainrelative);
        drawviewmain.setVisibility(View.VISIBLE);
        ivEye.setImageResource(R.drawable.ic_draw_mode_on);
        ivEye.setBackgroundResource(R.color.draw_item_unselected);
    }

    /**
     * A service has no activity window, so each dialog gets an overlay window type.
     * TYPE_APPLICATION_OVERLAY is used from Android 8, where TYPE_PHONE is no longer allowed for
     * overlays, and TYPE_PHONE before that. The type must be set before show, and showing needs
     * the draw-over-other-apps permission.
     */
    public void showcustomdialog(Dialog dialog) {
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        dialog.show();

    }

    /**
     * Wraps the bitmap in a StickerView that fills rlMain, tracks it in mViews and makes it the
     * one sticker in edit status.
     */
    public void addImageSticker(Bitmap img) {
        final StickerView sticker = new StickerView(this);
        sticker.setBitmap(img);
        sticker.setOperaListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Deletes mCurrentView, the sticker in edit status, from both the list and the
                // layer, then returns to draw mode.
                mViews.remove(mCurrentView);
                rlMain.removeView(mCurrentView);
                drawviewmain.setVisibility(View.VISIBLE);
                drawviewmain.setMode(CanvasView.Mode.DRAW);
                cadrviewShapes.setVisibility(View.GONE);
                AdapterDrawOption.Companion.setPosition(0);
                drawOptionAdapter.notifyDataSetChanged();

            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Moves edit status to the sticker being edited. addImageSticker sets mCurrentView
                // through setCurrentEdit right after adding each sticker.
                mCurrentView.setInEditStatus(false);
                mCurrentView = stickerView;
                mCurrentView.setInEditStatus(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Reorders mViews only; the drawing order in rlMain is not changed here. Example:
                // [A, B, C] becomes [B, C, A] after onTop(A), and onTop(C) returns at once.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        // Turns pass-through off first, so the sticker layer is visible when the sticker is added.
        if (floatingViewManager.getdisabledrawtouch()) {
            enableWindowView();

        }
        rlMain.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(sticker);
        setCurrentEdit(sticker);
    }

    /**
     * Leaves at most one sticker in edit status: the previous one is cleared before the new one is
     * marked.
     */
    public void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEditStatus(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEditStatus(true);
    }

    /**
     * counter gives each text sticker a distinct view id within this service instance, starting at
     * 1. A new sticker starts with colorpallete[0] and becomes currentTextSticker, the target of
     * onEdit and onDelete.
     */
    public void addtextfun(String txt) {
        counter = counter + 1;
        final TextSticker child = new TextSticker(this);
        child.textViewArt.setText(txt);
        child.setColorText(Color.parseColor(colorpallete[0]));
        child.setId(counter);
        rlMain.addView(child);
        mViews.add(child);
        // Edit and delete events from the sticker reach this service's onEdit and onDelete.
        child.setOnEditListner(this);
        // Tapping a text sticker raises it, makes it the edit target and hides every other text
        // sticker's border.
        child.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                child.bringToFront();
                child.clearFocus();
                currentTextSticker = child;
                for (int j = 0; j < rlMain.getChildCount(); j++) {
                    View nextChild = rlMain.getChildAt(j);
                    if (nextChild instanceof TextSticker && nextChild != child) {
                        ((TextSticker) nextChild).setBorderVisibility(false);
                    }
                }
            }
        });
        currentTextSticker = child;
        // Starts with theme_1.otf from the drawingfont assets, created here rather than taken from
        // fontnameslist.
        child.setFont(Typeface.createFromAsset(getAssets(), "drawingfont" + "/" + "theme_1.otf"));

        drawviewmain.setVisibility(View.VISIBLE);
        drawviewmain.setMode(CanvasView.Mode.DRAW);
        cadrviewShapes.setVisibility(View.GONE);
        Toast.makeText(this, "Draw Mode Selected", Toast.LENGTH_SHORT).show();
        // Pass-through is turned off so the sticker layer holding the new text is shown.
        if (floatingViewManager.getdisabledrawtouch()) {
            enableWindowView();
        }
    }

    /**
     * Edits currentTextSticker, the text sticker added or tapped last. Colour position 0 means
     * colorTemp, which starts at the value parsed just below; any other position indexes
     * colorpallete.
     */
    public void onEdit() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialogtextstyle);

        RecyclerView rvTextColor = dialog.findViewById(R.id.rvTextColor);
        TextView cancel = dialog.findViewById(R.id.dialogCancel);
        TextView ok = dialog.findViewById(R.id.dialogok);
        EditText edText = dialog.findViewById(R.id.edText);

        ImageView cancelicon = dialog.findViewById(R.id.close);
        cancelicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Spinner spTextFont = dialog.findViewById(R.id.spTextFont);
        // Custom colour slot, read by OK when the adapter position is 0.
        final int[] colorTemp = {Color.parseColor("#e87dff")};

        AdapterSpinner adapterSpinner = new AdapterSpinner(this, fontnameslist);
        spTextFont.setAdapter(adapterSpinner);
        // Font picks go to onItemSelected, which stores the position in AdapterSpinner's Companion
        // for OK to read.
        spTextFont.setOnItemSelectedListener(this);

        // Prefills the field with the current text when a current sticker exists.
        if (currentTextSticker != null) {
            edText.setText(currentTextSticker.textViewArt.getText().toString());
        }

        AdapterTextColor adapterTextColor = new AdapterTextColor(this, colorpallete, new AdapterTextColor.OnTextColorClick() {
            @Override
            public void onColorClick(int color) {
                // A custom colour selects slot 0, so OK uses colorTemp.
                colorTemp[0] = color;
                AdapterTextColor.Companion.setTextColorPosition(0);
            }

        });
        rvTextColor.setHasFixedSize(true);
        rvTextColor.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvTextColor.setAdapter(adapterTextColor);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a current text sticker there is nothing to edit, and the dialog stays
                // open.
                if (currentTextSticker == null) {
                    return;
                }
                // Blank text is refused and the dialog stays open.
                if (edText.getText().toString().trim().length() == 0) {
                    Toast.makeText(FloatingViewService.this, "Please enter text", Toast.LENGTH_SHORT).show();
                } else {
                    if (AdapterTextColor.Companion.getTextColorPosition() == 0) {

                        currentTextSticker.setColorText(colorTemp[0]);
                        // The font is taken from fontnameslist at the stored spinner position.
                        currentTextSticker.setFont(fontnameslist.get(AdapterSpinner.Companion.getFontPosition()));
                        currentTextSticker.setText(edText.getText().toString().trim());
                        dialog.dismiss();
                    } else {
                        // Positions other than 0 index the palette, as in the brush dialog.
                        currentTextSticker.setColorText(Color.parseColor(colorpallete[AdapterTextColor.Companion.getTextColorPosition()]));
                        currentTextSticker.setFont(fontnameslist.get(AdapterSpinner.Companion.getFontPosition()));
                        currentTextSticker.setText(edText.getText().toString().trim());
                        dialog.dismiss();
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is shown first. The spinner is then set to the sticker's font, looked up with
        // indexOf in fontnameslist, which gives -1 when the sticker's Typeface is not an element
        // of that list.
        showcustomdialog(dialog);
        AdapterSpinner.Companion.setFontPosition(fontnameslist.indexOf(currentTextSticker.getFont()));
        spTextFont.setSelection(AdapterSpinner.Companion.getFontPosition());
    }

    /**
     * TextStickerListener callback. It only drops currentTextSticker from mViews; rlMain is not
     * touched here.
     */
    public void onDelete() {
        mViews.remove(currentTextSticker);
    }

    /**
     * Stores the chosen font index for the OK handler in onEdit.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        AdapterSpinner.Companion.setFontPosition(pos);
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * A started-only service; binding is not supported.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stops the service and blocks the calling thread for one second. Any exception, including an
     * interruption of the sleep, is ignored.
     */
    @Override
    public void onFinishFloatingView() {
        try {
            stopForeground(true);
            stopSelf();
            stopService(new Intent(FloatingViewService.this, FloatingViewService.class));
            Thread.sleep(1000);

        } catch (Exception e) {

        }
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
        // remembers the floating view position after a drag
        if (!isFinishing) {
            // Written with apply, which saves asynchronously. loadOptions reads these back only
            // when "settings_save_last_position" is true.
            final SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();
            preferences.putInt(PREF_KEY_LAST_POSITION_X, x);
            preferences.putInt(PREF_KEY_LAST_POSITION_Y, y);
            preferences.apply();
        }
    }

    /**
     * Registers the receiver for "CLOSE" and "ERROR" once per service instance, before any
     * onStartCommand. If the plain registration throws, as Android 14 does for apps targeting it
     * when no export flag is given, it retries with RECEIVER_EXPORTED on Android 13 and later.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CLOSE");
        filter.addAction("ERROR");
        floatingReciver = new FloatingReciver();
        try {
            registerReceiver(floatingReciver, filter);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(floatingReciver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(floatingReciver, filter);
            }
        }
    }

    /**
     * destroy runs first, so the windows are removed and floatingViewManager is null, which lets
     * the next start rebuild the overlay.
     */
    @Override
    public void onDestroy() {
        destroy();
        super.onDestroy();
        unregisterReceiver(floatingReciver);
    }

    /**
     * Removes every window through the manager and clears the static reference. A second call
     * finds null and does nothing.
     */
    @Override
    public void destroy() {
        if (floatingViewManager != null) {
            floatingViewManager.removeAllViewToWindow();
            floatingViewManager = null;
        }
    }

    /**
     * Builds the ongoing notification for startForeground. On Android 8 and later it first creates
     * the "default" channel that the builder names; creating an existing channel again does not
     * add a second one. On Android 6 and later it adds a Cancel action whose service intent
     * carries stdeleteaction, which onStartCommand treats as a teardown request. FLAG_IMMUTABLE
     * exists only from Android 6 onward.
     */
    public Notification createNotification(Context context) {
        Intent intent = new Intent(this, FloatingViewService.class);
        intent.setAction(stdeleteaction);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = "default";
            String channelName = "Channel name";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription("Channel description");
            manager.createNotificationChannel(notificationChannel);
        }
        // "default".toLowerCase() is "default", the channel id created above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default".toLowerCase())
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_foreground))
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.content_text))
                .setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.addAction(R.drawable.dialogclose, "Cancel", PendingIntent.getService(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        return builder.build();
    }

    /**
     * Maps "settings_display_mode" to a manager display mode. Any other value, including the empty
     * default, leaves the manager's own mode.
     */
    private void loadDynamicOptions() {
        final String choice = PreferenceManager.getDefaultSharedPreferences(this).getString("settings_display_mode", "");
        if ("Always".equals(choice)) {
            floatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
        } else if ("FullScreen".equals(choice)) {
            floatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_HIDE_FULLSCREEN);
        } else if ("Hide".equals(choice)) {
            floatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_HIDE_ALWAYS);
        }
    }

    /**
     * Builds window options from the default preferences. A string choice that matches none of the
     * known values keeps the Options default. "settings_margin" must parse as an integer, or
     * Integer.parseInt throws.
     */
    private FloatingViewManager.Options loadOptions(DisplayMetrics metrics) {
        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        String choice = pref.getString("settings_shape", "");
        // Circle sets shape to 1.0 and Rectangle to 1.4142; other values keep the default.
        if ("Circle".equals(choice)) {
            options.shape = 1.0f;
        } else if ("Rectangle".equals(choice)) {
            options.shape = 1.4142f;
        }

        // The default is the current margin as a string, so an unset key keeps it.
        options.overMargin = Integer.parseInt(pref.getString("settings_margin", String.valueOf(options.overMargin)));

        choice = pref.getString("settings_move_direction", "");
        if ("Default".equals(choice)) {
            options.moveDirection = FloatingViewManager.MOVE_DIRECTION_DEFAULT;
        } else if ("Left".equals(choice)) {
            options.moveDirection = FloatingViewManager.MOVE_DIRECTION_LEFT;
        } else if ("Right".equals(choice)) {
            options.moveDirection = FloatingViewManager.MOVE_DIRECTION_RIGHT;
        } else if ("Nearest".equals(choice)) {
            options.moveDirection = FloatingViewManager.MOVE_DIRECTION_NEAREST;
        } else if ("Fix".equals(choice)) {
            options.moveDirection = FloatingViewManager.MOVE_DIRECTION_NONE;
        } else if ("Thrown".equals(choice)) {
            options.moveDirection = FloatingViewManager.MOVE_DIRECTION_THROWN;
        }
        options.usePhysics = pref.getBoolean("settings_use_physics", true);

        // The saved drag position wins when this is enabled. Otherwise the fractional start
        // position below is used, but only when both parts are set.
        if (pref.getBoolean("settings_save_last_position", false)) {
            int defaultX = options.floatingViewX;
            int defaultY = options.floatingViewY;
            options.floatingViewX = pref.getInt(PREF_KEY_LAST_POSITION_X, defaultX);
            options.floatingViewY = pref.getInt(PREF_KEY_LAST_POSITION_Y, defaultY);
        } else {
            final String initX = pref.getString("settings_init_x", "");
            final String initY = pref.getString("settings_init_y", "");
            if (!TextUtils.isEmpty(initX) && !TextUtils.isEmpty(initY)) {
                // Coordinates are fractions of the screen size minus a margin of 48 plus 8
                // density-scaled pixels. Example: on 1080 x 2340 at density 3 with "0.5" and
                // "0.5", the margin is (int)(48 + 24) = 72, so X is (int)(540 - 72) = 468 and Y is
                // (int)(1170 - 72) = 1098. A value that is not a float makes parseFloat throw.
                final float fx = Float.parseFloat(initX);
                final float fy = Float.parseFloat(initY);
                final float fw = metrics.widthPixels;
                final float fh = metrics.heightPixels;
                int margin = (int) (48 + 8 * metrics.density);
                options.floatingViewX = (int) (fw * fx - margin);
                options.floatingViewY = (int) (fh * fy - margin);
            }
        }

        // Keeps the Options default when the key is unset.
        options.animateInitialMove = pref.getBoolean("settings_animation", options.animateInitialMove);

        return options;
    }

}
