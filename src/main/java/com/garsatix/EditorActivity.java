/*
 * Runs a single-screen photo editor. The picture named by the IMAGEURI extra is shown in two or
 * four TouchImageViews whose rotations, read from a raw JSON resource, produce mirror layouts,
 * with masks, frames, overlays, tiled backgrounds, GPU filters, adjustments, text and stickers
 * layered on top. The main menu buttons go through onClick, which records currentMenu and fills
 * one shared submenu list through openSubMenu; taps on that list are then dispatched on
 * currentMenu. origBMP and currentBMP hold the shared working image: setRatio, setFilter and
 * AdjustFilter write it and push it into every image view, while openedBMP keeps the first load
 * for resetting. Saving and sharing draw layBase into a bitmap on the UI thread, trim its
 * transparent edges and write a PNG on a worker thread.
 */
package com.garsatix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garsatix.GPUImageFilterTools.FilterAdjuster;
import com.garsatix.adapter.AdapterSticker;
import com.garsatix.adapter.Sticker;
import com.garsatix.adapter.SubMenuAdapter;
import com.garsatix.customviews.ClipArtView;
import com.garsatix.customviews.HorizontalListView;
import com.garsatix.customviews.MaskableFrameLayout;
import com.garsatix.customviews.TextArtView;
import com.garsatix.customviews.TouchImageView;
import com.garsatix.json.EditorJSON;
import com.garsatix.json.Mirror2DResp;
import com.garsatix.mytwin.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import widered.supportlibrary.WideredActivity;
import widered.wideredlib.WRCommon;

public class EditorActivity extends WideredActivity implements View.OnClickListener {

    /**
     * Width:height pairs indexed by ratio submenu position. setRatio fits the holder to the chosen
     * pair, so entry 0 gives a square area and entry 10 a 16:9 one.
     */
    private int[][] lstRatio = {{1, 1}, {2, 3}, {3, 2}, {3, 4}, {3, 5}, {4, 3}, {5, 3}, {5, 7}, {7, 5}, {9, 16}, {16, 9}};
    /**
     * Pixel size of the image holder as last computed by setRatio. The Filter and Adjust menus
     * reuse it so gpuImage covers the same area as the mirror views.
     */
    public int holderW, holderH;

    /**
     * File names listed from asset folders by GetImages; each stays null until that task has run.
     * Paired arrays (thumbnail and full image, unselected and selected) are matched by index, so a
     * submenu position picks the same entry in both.
     */
    private String[] subMenuItems2D, subMenuSelItems2D, subMenuItems3D, subMenuSelItems3D, subMenuItemsFont, subMenuItemsFrames, subMenuItemsFramesimg, subMaskItems3D,
            subMaskBGItems3D, subMaskBGItems3Dimg, subMenuItemsRatio, subMenuSelItemsRatio, subMenuItemsOverlay, subMenuItemsOverlayimg, subMenuItemsFilter, subMenuItemsAdjust,
            subMenuSelItemsAdjust, subMenuItemsSticker;

    /**
     * openedBMP keeps the image as first loaded and is what filter 0 restores. origBMP and
     * currentBMP hold the working image that setRatio shows and that filters and adjustments
     * replace.
     */
    private Bitmap currentBMP, openedBMP, origBMP;
    private int[] size;
    /**
     * currentMenu is -1 when no submenu is open, and otherwise 0 to 8 for the menu whose items the
     * list shows. Each selected* value remembers that menu's last item so reopening highlights it.
     * selectedView is the id of the text view being edited. Counter hands out ids for added text
     * and sticker views and is raised before each use, so the first id is 1001. colr is the last
     * color picked on the color bar.
     */
    private int currentMenu = -1, selected2D = 0, selected3D = -1, selected3DBG = 0, selectedRatio = 0, selectedFrame = 0, selectedOverlay = 0, selectedAdjust = 0,
            selectedView, selectedFont = -1, selectedFilter = 0, Counter = 1000, colr;
    /**
     * Set once the user confirms leaving, so the next onBackPressed call goes to the default back
     * handling instead of asking again.
     */
    private boolean backon = false;

    private MyApp myApp;
    private DisplayImageOptions options;
    private List<String[]> listAdapter;
    private HorizontalScrollView scrollMenu;
    private RelativeLayout layBase, layTextBase;
    private HorizontalListView listSubMenu;
    private ImageButton menuEdit, menuText, btnSaveShare;
    private TextView tvMy;
    private SubMenuAdapter subMenuAdapter;
    private LinearLayout laySeekBase, layMenu, layHolder2, layHolder4;
    private TouchImageView mainImageView21, mainImageView22, mainImageView41, mainImageView42, mainImageView43, mainImageView44;
    private MaskableFrameLayout maskableLayout;
    private ImageView imgOverlay, img3DShadow, imgMaskBG, imgFrame;
    private GPUImageView gpuImage;
    private FilterAdjuster mFilterAdjuster;

    /**
     * Mirror layouts parsed from the raw mirror resource. set2DMirror indexes its mirrors list by
     * 2D submenu position.
     */
    private Mirror2DResp mirror2dResp;

    private SeekBar seekAdjust, seekColor;

    /**
     * Parses the Stickers.json asset into editorJSON. Any read or parse exception is swallowed,
     * which leaves editorJSON null.
     */
    private void LoadGSON() {
        Gson gson = new Gson();
        try {
            editorJSON = gson.fromJson(loadJSONFromAsset("Stickers.json"), EditorJSON.class);
        } catch (Exception e) {

        }
    }

    private RecyclerView rvSticker, rvSubSticker;
    private EditorJSON editorJSON = null;

    private AdapterSticker adapterSticker, adapterSubSticker;

    /**
     * Reads a whole asset as UTF-8 text. The buffer is sized from available() and filled with a
     * single read. Returns null when the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String string) {
        String json;
        try {
            InputStream is = getAssets().open(string);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Builds the two horizontal sticker lists. rvSticker shows one thumbnail per category from
     * editorJSON; tapping a category fills rvSubSticker with that category's images and swaps
     * which list is visible. editorJSON must already be filled by LoadGSON.
     */
    private void SetAdapterSticker() {

        final ArrayList<Sticker> list_sticker = new ArrayList<Sticker>();
        // Shared by the nested listeners. It is cleared and refilled on each category tap, so a
        // click position in the sub-list always indexes the category now shown.
        final ArrayList<Sticker> list_sub_sticker = new ArrayList<Sticker>();

        int size_array_sticker = editorJSON.getSticker().size();
        for (int i = 0; i < size_array_sticker; i++) {
            final Sticker sticker = new Sticker(editorJSON.getSticker().get(i).getThumb());
            list_sticker.add(sticker);
        }

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSticker.setLayoutManager(linearLayoutManager);

        final LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSubSticker.setLayoutManager(linearLayoutManager1);

        adapterSticker = new AdapterSticker(this, list_sticker, false);
        rvSticker.setItemAnimator(new DefaultItemAnimator());
        rvSticker.setAdapter(adapterSticker);

        adapterSticker.setOnMyClickListner(new AdapterSticker.MyOnClickListener() {
            @Override
            public void onClick(final int position) {
                list_sub_sticker.clear();
                int size_array_sticker = editorJSON.getSticker().get(position).getArray().size();
                for (int i = 0; i < size_array_sticker; i++) {
                    final Sticker sticker = new Sticker(editorJSON.getSticker().get(position).getArray().get(i));
                    list_sub_sticker.add(sticker);
                }

                // A new adapter and click listener are created on every category tap, each bound
                // to the same refilled list.
                adapterSubSticker = new AdapterSticker(EditorActivity.this, list_sub_sticker, true);
                rvSubSticker.setAdapter(adapterSubSticker);

                adapterSubSticker.setOnMyClickListner(new AdapterSticker.MyOnClickListener() {
                    @Override
                    public void onClick(final int position) {
                        // Other overlays are deselected before the new sticker is added. Counter
                        // gives the sticker a unique view id.
                        disableAll();
                        Counter++;
                        final ClipArtView ca = new ClipArtView(EditorActivity.this, options, list_sub_sticker.get(position).getImagePath());
                        ca.setId(Counter);
                        layTextBase.addView(ca);
                        // Tapping a placed sticker raises it above the other overlay views and
                        // deselects the rest.
                        ca.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ca.bringToFront();
                                disableAll();
                            }
                        });
                    }
                });

                // The category list is hidden and the sub-list shown; onBackPressed reverses this
                // one step at a time.
                rvSticker.setVisibility(View.GONE);
                rvSubSticker.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads a raw resource line by line and appends a newline after each line, so a two-line file
     * comes back as both lines, each ending in a newline. Returns null on a read error. The
     * try-with-resources closes the reader in both cases.
     */
    public static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try (buffreader) {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }

    /**
     * Sets up the editor. It resets the per-menu selections, parses the mirror layouts, starts
     * listing the assets, binds the views and listeners, and defers loading the picture until the
     * views are laid out. The mirror resource has to parse, because its list size is logged
     * straight away.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        Log.e(getLocalClassName(), "Activity 1");
        myApp = (MyApp) getApplication();

        // The selections are reset explicitly so each editor starts with 2D mirror 0, no 3D
        // effect, no font and the first item of every other menu.
        selected2D = 0;
        selected3D = -1;
        selected3DBG = 0;
        selectedRatio = 0;
        selectedFrame = 0;
        selectedOverlay = 0;
        selectedAdjust = 0;
        selectedFont = -1;
        selectedFilter = 0;
        colr = Color.RED;

        // Screen size in pixels. SaveImage and ShareImage use it as the size of the bitmap they
        // draw layBase into.
        size = new WRCommon(this).getScreenSizeInPixels();

        // Shared image loader options: cached in memory and on disk, EXIF orientation applied,
        // downsampled by powers of two and decoded as ARGB_8888.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        Gson gson = new Gson();
        mirror2dResp = gson.fromJson(readRawTextFile(this, R.raw.mirror), Mirror2DResp.class);
        Log.e(getClass().getSimpleName(), "GSON : " + mirror2dResp.mirrors.size());

        // Asks the application object for an interstitial with code 0; SaveImage later asks with
        // code 2.
        myApp.showInterstitial(this, 0);

        // Lists the asset folders on a worker thread. The submenus read the resulting arrays, so
        // they only work once this task has finished.
        new GetImages().execute();

        layBase = findViewById(R.id.layBase);
        layTextBase = findViewById(R.id.layTextBase);
        layHolder2 = findViewById(R.id.layHolder2);
        layHolder4 = findViewById(R.id.layHolder4);
        laySeekBase = findViewById(R.id.laySeekBase);

        ImageButton menu2D = findViewById(R.id.menu2d);
        ImageButton menu3D = findViewById(R.id.menu3d);
        ImageButton menuFilter = findViewById(R.id.menufilter);
        ImageButton menuFrame = findViewById(R.id.menuframe);
        ImageButton menuRatio = findViewById(R.id.menuratio);
        menuText = findViewById(R.id.menutext);
        ImageButton menuAdjust = findViewById(R.id.menuadjust);
        ImageButton menuPattern = findViewById(R.id.menupattern);
        ImageButton menuOverlay = findViewById(R.id.menuoverlay);
        menuEdit = findViewById(R.id.menuedit);
        scrollMenu = findViewById(R.id.scrollmenu);
        btnSaveShare = findViewById(R.id.btnSaveShare);
        ImageButton btnback = findViewById(R.id.btnBack);
        tvMy = findViewById(R.id.tvmy);

        Typeface tv = Typeface.createFromAsset(getAssets(), "GIL.TTF");
        tvMy.setTypeface(tv);

        layMenu = findViewById(R.id.laymenu);
        ImageButton backMenu = findViewById(R.id.backmenu);
        listSubMenu = findViewById(R.id.listmenu);

        seekAdjust = findViewById(R.id.seekAdjust);
        seekColor = findViewById(R.id.seekColor);

        btnSaveShare.setEnabled(true);
        btnSaveShare.setAlpha(1.0f);

        layHolder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("OnClick", "layHolder2");
            }
        });

        layHolder4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onClick", "layHolder4");
            }
        });

        // Builds the color bar for seekColor. Entries 0 to 359 are fully saturated hues at each
        // whole degree. Entries 360 to 399 are greys whose value rises from 0 in steps of 1/40, so
        // entry 380 is a grey at value 0.5. The seekColor listener maps progress back the same
        // way.
        int[] clr = new int[400];
        float[] hsv = new float[3];
        hsv[1] = 1;
        hsv[2] = 1;
        for (int i = 0; i < 360; ++i) {
            hsv[0] = i;
            clr[i] = Color.HSVToColor(hsv);
        }
        hsv[1] = 0;
        for (int i = 360; i < 400; ++i) {
            hsv[2] = (i - 360) / 40f;
            clr[i] = Color.HSVToColor(hsv);
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, clr);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        seekColor.setProgressDrawable(gradientDrawable);

        // The list is handed to SubMenuAdapter once and later refilled in place by openSubMenu.
        listAdapter = new ArrayList<String[]>();
        subMenuAdapter = new SubMenuAdapter(this, listAdapter);
        listSubMenu.setAdapter(subMenuAdapter);

        menu2D.setOnClickListener(this);
        menu3D.setOnClickListener(this);
        menuFilter.setOnClickListener(this);
        menuFrame.setOnClickListener(this);
        menuRatio.setOnClickListener(this);
        menuText.setOnClickListener(this);
        menuAdjust.setOnClickListener(this);
        menuPattern.setOnClickListener(this);
        menuOverlay.setOnClickListener(this);
        menuEdit.setOnClickListener(this);
        maskableLayout = findViewById(R.id.frm_mask);

        mainImageView21 = findViewById(R.id.mainimageview21);
        mainImageView22 = findViewById(R.id.mainimageview22);
        mainImageView41 = findViewById(R.id.mainimageview41);
        mainImageView42 = findViewById(R.id.mainimageview42);
        mainImageView43 = findViewById(R.id.mainimageview43);
        mainImageView44 = findViewById(R.id.mainimageview44);

        imgFrame = findViewById(R.id.imgFrame);
        imgOverlay = findViewById(R.id.imgOverlay);
        imgMaskBG = findViewById(R.id.imgMaskBG);
        img3DShadow = findViewById(R.id.img3DShadow);

        gpuImage = findViewById(R.id.gpuimage);
        rvSticker = findViewById(R.id.rvSticker);
        rvSubSticker = findViewById(R.id.rvSubSticker);

        // The sticker lists are built from the parsed JSON, so LoadGSON has to run first.
        LoadGSON();
        SetAdapterSticker();

        // Any touch on the overlay area deselects all text and stickers. Returning false leaves
        // the touch unconsumed, so the layout's own touch handling still runs.
        layTextBase.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                disableAll();
                return false;
            }
        });

        // The picture is loaded inside post so that the load runs after the views are measured and
        // setRatio can read a nonzero layBase size. The load is synchronous and assigns one bitmap
        // to both openedBMP and origBMP. The memory cache entry is removed afterwards, so the URI
        // is decoded again the next time it is opened.
        final String uri = getIntent().getStringExtra("IMAGEURI");
        mainImageView21.post(new Runnable() {
            public void run() {
                openedBMP = origBMP = ImageLoader.getInstance().loadImageSync("" + uri, options);
                setRatio(0);
                MemoryCacheUtils.removeFromCache("" + uri, ImageLoader.getInstance().getMemoryCache());
            }
        });

        // Handles taps in the shared submenu by dispatching on currentMenu. position indexes the
        // asset arrays of whichever menu is open.
        listSubMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subMenuAdapter.setSelection(position);

                Bitmap bitmap;
                switch (currentMenu) {
                    case -1:
                        break;

                    // A 2D choice cancels any 3D effect. Because selected2D is now non-negative,
                    // set2DMirror clears the mask and shadow.
                    case 0: //2D
                        selected2D = position;
                        selected3D = -1;
                        set2DMirror(position);
                        break;

                    // Each 3D mask serves two neighbouring items. position / 2 picks the mask and
                    // shadow files, and the parity picks which view is turned 180 degrees, so
                    // position 5 uses mask 2 with the first view turned. selected2D is set to -1
                    // first, so set2DMirror(0) lays out mirror 0 without clearing; the chosen mask
                    // and shadow are then applied.
                    case 1: //3D
                        selected2D = -1;
                        selected3D = position;
                        set2DMirror(0);
                        bitmap = ImageLoader.getInstance().loadImageSync("assets://3Deffect/mask/" + subMaskItems3D[position / 2], options);
                        maskableLayout.setMask(new BitmapDrawable(getResources(), bitmap));

                        ImageLoader.getInstance().displayImage("assets://3Deffect/shadow/" + subMaskItems3D[position / 2], img3DShadow);

                        if (position % 2 == 0) {
                            mainImageView21.setRotationY(0);
                            mainImageView22.setRotationY(180);
                        } else {
                            mainImageView21.setRotationY(180);
                            mainImageView22.setRotationY(0);
                        }
                        break;

                    // The chosen filter is applied by ApplyFilter, which calls setFilter on the UI
                    // thread behind a progress dialog.
                    case 2: //Filter
                        selectedFilter = position;
                        new ApplyFilter().execute();
                        break;

                    // Item 0 removes the frame. Other items load the full-size frame image at the
                    // same index as the thumbnail tapped.
                    case 3: //Frame
                        selectedFrame = position;
                        if (position == 0) {
                            imgFrame.setImageDrawable(null);
                        } else {
                            ImageLoader.getInstance().displayImage("assets://frames/" + subMenuItemsFramesimg[position], imgFrame, options);
                        }
                        break;

                    case 4: //Ratio
                        selectedRatio = position;
                        setRatio(position);
                        break;

                    // If no text view is selected, a new TextArtView is added with a fresh id and
                    // the current color, and it becomes the selection. Otherwise the font is
                    // applied to the selected one. The font file name comes from the tag on the
                    // tapped item's itmtxt view.
                    case 5: //Text
                        TextArtView tv;
                        if (!(findViewById(selectedView) instanceof TextArtView)) {
                            Counter++;
                            tv = new TextArtView(EditorActivity.this);
                            tv.setId(Counter);
                            disableAll();
                            tv.setTextColor(colr);
                            layTextBase.addView(tv);
                            selectedView = Counter;

                            // Tapping this text later reselects it and, when another menu is
                            // active, reopens the text menu by clicking its button.
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    disableAll();
                                    selectedView = v.getId();
                                    if (currentMenu != 5) {
                                        menuText.performClick();
                                    }
                                }
                            });

                        } else {
                            tv = findViewById(selectedView);
                        }
                        String filename = view.findViewById(R.id.itmtxt).getTag().toString();
                        Typeface tf = Typeface.createFromAsset(getAssets(), "" + filename);
                        tv.setFont(tf);
                        break;

                    // Moves the seek bar to the stored value of the chosen adjustment. Brightness
                    // and contrast invert the listener's value = progress * 0.6 + minvalue
                    // mapping, so the default 50 with minvalue 20 gives (50 - 20) * 10 / 6 = 50.
                    // Blur, sharpen and saturation store progress directly.
                    case 6: //Adjust
                        selectedAdjust = position;
                        int progress = 0;
                        switch (position) {
                            case 0:
                                progress = (brightValue - minvalue) * 10 / 6;
                                break;

                            case 1:
                                progress = blurValue;
                                break;

                            case 2:
                                progress = (contrastValue - minvalue) * 10 / 6;
                                break;

                            case 3:
                                progress = sharpValue;
                                break;

                            case 4:
                                progress = satuValue;
                                break;
                        }
                        seekAdjust.setProgress(progress);
                        break;

                    // Item 0 clears the background. Other items tile the pattern image at that
                    // index in both directions. Only setBackgroundDrawable exists below Jelly
                    // Bean, so the SDK level decides which setter is called.
                    case 7: //Background
                        selected3DBG = position;
                        if (position == 0) {
                            imgMaskBG.setBackgroundDrawable(null);
                        } else {
                            bitmap = ImageLoader.getInstance().loadImageSync("assets://3Deffect/pattern/" + subMaskBGItems3Dimg[position], options);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                                imgMaskBG.setBackgroundDrawable(bitmapDrawable);
                            } else {
                                imgMaskBG.setBackground(bitmapDrawable);
                            }
                        }
                        break;

                    // Item 0 removes the overlay. Other items load the full overlay image matching
                    // the thumbnail index.
                    case 8: //Overlay
                        selectedOverlay = position;
                        if (position == 0) {
                            imgOverlay.setImageDrawable(null);
                        } else {
                            ImageLoader.getInstance().displayImage("assets://overlay/" + subMenuItemsOverlayimg[position], imgOverlay, options);
                        }
                        break;
                    case 9:
                        subMenuAdapter.sticker(false);
                        break;

                }
            }
        });

        // While the thumb is dragged, only the stored value changes. The filter chain is rebuilt
        // once, by AdjustFilter, when the finger lifts.
        seekAdjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new AdjustFilter().execute();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brightness and contrast map progress p to p * 0.6 + minvalue, truncated, so p 0
                // gives 20, p 50 gives 50 and p 100 gives 80. The other adjustments store p
                // unchanged.
                switch (selectedAdjust) {
                    case 0:
                        brightValue = (int) (progress * 0.6 + minvalue);
                        break;

                    case 1:
                        blurValue = progress;
                        break;

                    case 2:
                        contrastValue = (int) (progress * 0.6 + minvalue);
                        break;

                    case 3:
                        sharpValue = progress;
                        break;

                    case 4:
                        satuValue = progress;
                        break;
                }
            }
        });

        // Acts only when a text view is selected. Progress below 360 is taken as a hue at full
        // saturation and value; from 360 upward it is a grey with value (progress - 360) / 40,
        // matching the bar drawn in onCreate. colr keeps the result so the next new text view
        // starts in this color.
        seekColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (findViewById(selectedView) instanceof TextArtView) {
                    float[] hsv = new float[3];
                    if (progress < 360) {
                        hsv[1] = hsv[2] = 1;
                        hsv[0] = progress;
                    } else {
                        hsv[1] = 0;
                        hsv[2] = (progress - 360) / 40f;
                    }
                    colr = Color.HSVToColor(hsv);
                    TextArtView tav = findViewById(selectedView);
                    tav.setTextColor(Color.HSVToColor(hsv));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // currentMenu is cleared before onBackPressed so the call skips closing a submenu and goes
        // on to the leave prompt, unless a sticker list is showing.
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                currentMenu = -1;
                onBackPressed();
            }
        });

        // Offers Save or Share. Item 0 starts SaveImage and item 1 starts ShareImage; both capture
        // the screen on the UI thread and write the file in the background.
        btnSaveShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                btnSaveShare.setEnabled(true);
                btnSaveShare.setAlpha(1.0f);

                AlertDialog.Builder alt = new AlertDialog.Builder(EditorActivity.this);
                alt.setTitle(getResources().getString(R.string.DialogTitle));
                alt.setItems(new String[]{getResources().getString(R.string.Save), getResources().getString(R.string.Share)}, new DialogInterface.OnClickListener() {
                    /**
                     * This method will be invoked when an item in the dialog is clicked.
                     * @param dialog The dialog where the selection was made.
                     * @param which  The position of the item in the list that was clicked.
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                new SaveImage().execute();
                                break;

                            case 1:
                                new ShareImage().execute();
                                break;

                            default:
                                break;
                        }
                    }
                });

                alt.setNeutralButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alt.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        btnSaveShare.setEnabled(true);
                    }
                });
                alt.create();
                alt.show();
            }
        });

        // Returns from a submenu to the main menu and restores the home title.
        backMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvMy.setText(getResources().getString(R.string.HOME));
                closeSubMenu();
            }
        });
    }

    /**
     * Puts the shared banner into adLayout. If the application already has an ad it is attached
     * now; otherwise a load is started. Either way, the listener attaches the ad when a load
     * completes.
     */
    void loadAd() {
        final LinearLayout adLayout = findViewById(R.id.adLayout);
        if (!myApp.isAdLoaded) {
            myApp.loadAd();
        } else {
            myApp.setAdToLayout(adLayout);
        }
        myApp.setOnAdLoadedListener(new MyApp.AdLoadedListener() {
            @Override
            public void onAdLoaded(boolean isAdLoaded) {
                myApp.setAdToLayout(adLayout);
            }
        });
    }

    /**
     * The banner is requested again on every resume, so it is attached again when the editor
     * returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
    }

    /**
     * Back steps out one layer at a time: from the sticker sub-list to the categories, from the
     * categories to the editor, from an open submenu to the main menu, and finally to a prompt
     * before leaving. Choosing Yes sets backon and calls this method again, which then reaches the
     * default handling.
     */
    @Override
    public void onBackPressed() {
        if (rvSubSticker.getVisibility() == View.VISIBLE) {
            rvSubSticker.setVisibility(View.GONE);
            rvSticker.setVisibility(View.VISIBLE);
        } else if (rvSticker.getVisibility() == View.VISIBLE) {
            rvSticker.setVisibility(View.GONE);
            disableAll();
        } else if (currentMenu > -1) {
            tvMy.setText(getResources().getString(R.string.HOME));
            closeSubMenu();
        } else {
            if (backon) {
                super.onBackPressed();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
                builder.setMessage(getResources().getString(R.string.DialogGoBack)).setTitle(R.string.Alert).setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                backon = true;
                                onBackPressed();
                            }
                        }).setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Deselects every text and sticker overlay and hides the keyboard. selectedView is set to
     * layTextBase's own id, so later lookups find no TextArtView. Text views with empty text are
     * removed, and the index steps back after each removal because the later children shift down
     * by one.
     */
    void disableAll() {
        hideKeyboard();
        selectedView = layTextBase.getId();
        for (int i = 0; i < layTextBase.getChildCount(); i++) {
            if (layTextBase.getChildAt(i) instanceof ClipArtView) {
                ClipArtView lay = (ClipArtView) layTextBase.getChildAt(i);
                lay.disableAll();
            } else if (layTextBase.getChildAt(i) instanceof TextArtView) {
                TextArtView lay = (TextArtView) layTextBase.getChildAt(i);
                lay.disableAll();
                if (lay.textViewArt.getText().toString().isEmpty()) {
                    layTextBase.removeView(lay);
                    i--;
                }
            }
        }
    }

    /**
     * Hides the soft keyboard from whichever view has focus. Nothing happens when no view is
     * focused, and any failure is only logged.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("Hide Keyboard Error:", e.toString());
        }
    }

    /**
     * Builds one GPU filter chain in the order brightness, contrast, saturation, sharpen, blur.
     * Each filter is set through a FilterAdjuster from its stored value, and the chain is
     * installed on gpuImage. The filters are new objects on every call, so only the five stored
     * values decide their settings. Afterwards mFilterAdjuster wraps the whole group.
     */
    public void filter_group() {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
        GPUImageFilter brightnessFilter = new GPUImageBrightnessFilter(1.5f);
        mFilterAdjuster = new FilterAdjuster(brightnessFilter);
        mFilterAdjuster.adjust(brightValue);
        filters.add(brightnessFilter);

        GPUImageFilter contrastFilter = new GPUImageContrastFilter(2.0f);
        mFilterAdjuster = new FilterAdjuster(contrastFilter);
        mFilterAdjuster.adjust(contrastValue);
        filters.add(contrastFilter);

        GPUImageFilter saturationFilter = new GPUImageSaturationFilter(1.5f);
        mFilterAdjuster = new FilterAdjuster(saturationFilter);
        mFilterAdjuster.adjust(satuValue);
        filters.add(saturationFilter);

        GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
        sharpenFilter.setSharpness(2.0f);
        mFilterAdjuster = new FilterAdjuster(sharpenFilter);
        mFilterAdjuster.adjust(sharpValue);
        filters.add(sharpenFilter);

        GPUImageFilter blurFilter = new GPUImageGaussianBlurFilter();
        mFilterAdjuster = new FilterAdjuster(blurFilter);
        mFilterAdjuster.adjust(blurValue);
        filters.add(blurFilter);

        GPUImageFilterGroup filter = new GPUImageFilterGroup(filters);

        gpuImage.setFilter(filter);
        gpuImage.requestRender();
        mFilterAdjuster = new FilterAdjuster(filter);
        mFilterAdjuster.adjust(brightValue);
    }

    /**
     * Handles the main menu buttons, whose tags hold 0 to 9. Each case records the menu in
     * currentMenu, sets the title and opens the submenu with that menu's asset folder, name arrays
     * and stored selection. The overlay layer is hidden first and shown again only for text and
     * stickers.
     */
    @Override
    public void onClick(View v) {
        listSubMenu.scrollTo(0);
        btnSaveShare.setEnabled(true);
        btnSaveShare.setAlpha(1.0f);

        layTextBase.setVisibility(View.INVISIBLE);
        btnSaveShare.setAlpha(1.0f);

        switch (Integer.parseInt(v.getTag().toString())) {
            case 0: //2D
                currentMenu = 0;
                tvMy.setText(getResources().getString(R.string.EFFECT2D));
                openSubMenu("assets://2Deffect/", subMenuItems2D, subMenuSelItems2D, selected2D);
                break;

            case 1: //3D
                currentMenu = 1;
                tvMy.setText(getResources().getString(R.string.EFFECT3D));
                openSubMenu("assets://3Deffect/", subMenuItems3D, subMenuSelItems3D, selected3D);
                break;

            // Filter and Adjust load the working image into gpuImage and give it the holder size
            // from setRatio, centred, so the GPU output covers the same area as the mirror views.
            case 2: //Filter
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(holderW, holderH);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                currentMenu = 2;
                tvMy.setText(getResources().getString(R.string.FILTER));
                gpuImage.setImage(currentBMP);
                gpuImage.setLayoutParams(lp);
                openSubMenu("assets://filter/", subMenuItemsFilter, subMenuItemsFilter, selectedFilter);
                break;

            case 3: //Frame
                currentMenu = 3;
                tvMy.setText(getResources().getString(R.string.FRAME));
                openSubMenu("assets://framesthumb/", subMenuItemsFrames, subMenuItemsFrames, selectedFrame);
                break;

            case 4: //Ratio
                currentMenu = 4;
                tvMy.setText(getResources().getString(R.string.RATIO));
                openSubMenu("assets://ratio/", subMenuItemsRatio, subMenuSelItemsRatio, selectedRatio);
                break;

            // Text shows the overlay layer and replaces the adjust bar with the color bar.
            case 5: //Text
                currentMenu = 5;
                layTextBase.setVisibility(View.VISIBLE);
                tvMy.setText(getResources().getString(R.string.TEXT));
                seekAdjust.setVisibility(View.GONE);
                seekColor.setVisibility(View.VISIBLE);
                laySeekBase.setVisibility(View.VISIBLE);
                openSubMenu("text_fonts/", subMenuItemsFont, subMenuItemsFont, selectedFont);
                break;

            case 6: //Adjust
                RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(holderW, holderH);
                lparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                currentMenu = 6;
                tvMy.setText(getResources().getString(R.string.ADJUST));
                gpuImage.setImage(currentBMP);
                gpuImage.setLayoutParams(lparam);
                seekAdjust.setVisibility(View.VISIBLE);
                seekColor.setVisibility(View.GONE);
                laySeekBase.setVisibility(View.VISIBLE);
                openSubMenu("assets://adjust/", subMenuItemsAdjust, subMenuSelItemsAdjust, selectedAdjust);
                break;

            case 7: //Background
                tvMy.setText(getResources().getString(R.string.BACK3D));
                currentMenu = 7;
                openSubMenu("assets://patternsthumb/", subMaskBGItems3D, subMaskBGItems3D, selected3DBG);
                break;

            case 8: //Overlay
                currentMenu = 8;
                tvMy.setText(getResources().getString(R.string.OVERLAY));
                openSubMenu("assets://overlaythumb/", subMenuItemsOverlay, subMenuItemsOverlay, selectedOverlay);
                break;
            // Stickers show the category list over the overlay layer instead of the submenu, and
            // currentMenu keeps its previous value.
            case 9: //Sticker
                layTextBase.setVisibility(View.VISIBLE);
                tvMy.setText(getResources().getString(R.string.STICKER));
                rvSticker.setVisibility(View.VISIBLE);
                seekColor.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fills the shared submenu list, then slides it in while the main menu slides out. Where an
     * item's unselected and selected names match, both entries are the path plus that name;
     * otherwise they point into the selected and unselected subfolders, with the selected entry
     * first. sel must be at least as long as unSel; otherwise the index error is caught and
     * printed, leaving the list partly filled.
     */
    public void openSubMenu(String path, String[] unSel, String[] sel, int selection) {
        subMenuAdapter.selected = selection;
        subMenuAdapter.notifyDataSetChanged();
        try {
            listAdapter.clear();

            for (int i = 0; i < unSel.length; i++) {
                if (unSel[i].equals(sel[i])) {
                    listAdapter.add(new String[]{path + unSel[i], path + sel[i]});
                } else {
                    listAdapter.add(new String[]{path + "selected/" + sel[i], path + "unselected/" + unSel[i]});
                }
            }
            listSubMenu.setSelection(selection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Old animations are cleared and both bars made visible, so the new animations start from
        // a known state.
        layMenu.setAnimation(null);
        scrollMenu.setAnimation(null);
        layMenu.setVisibility(View.VISIBLE);
        scrollMenu.setVisibility(View.VISIBLE);

        AnimationSet animationSet = new AnimationSet(false);
        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.submenuopen);
        layMenu.setAnimation(animation1);

        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mainmenuclose);
        scrollMenu.setAnimation(animation2);

        animation1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                layMenu.setAnimation(null);
            }
        });

        animation2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The main menu is taken out of the layout only after its closing animation ends.
            public void onAnimationEnd(Animation animation) {
                scrollMenu.setAnimation(null);
                scrollMenu.setVisibility(View.GONE);
            }
        });

        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.start();
    }

    /**
     * Slides the main menu back in and the submenu out. It then resets the adjustment values,
     * deselects the overlays and sets currentMenu to -1. The overlay layer is made visible again
     * and the seek bar area hidden.
     */
    public void closeSubMenu() {
        subMenuAdapter.selected = -1;
        subMenuAdapter.notifyDataSetChanged();

        btnSaveShare.setEnabled(true);
        btnSaveShare.setAlpha(1.0f);

        layMenu.setAnimation(null);
        scrollMenu.setAnimation(null);
        subMenuAdapter.sticker(true);
        laySeekBase.setVisibility(View.INVISIBLE);
        layTextBase.setVisibility(View.VISIBLE);
        scrollMenu.setVisibility(View.VISIBLE);
        layMenu.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.submenuclose);
        layMenu.setAnimation(animation1);

        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mainmenuopen);
        scrollMenu.setAnimation(animation2);

        animation1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The submenu is taken out of the layout only after its closing animation ends.
            public void onAnimationEnd(Animation animation) {
                layMenu.setAnimation(null);
                layMenu.setVisibility(View.GONE);
            }
        });
        animation2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                scrollMenu.setAnimation(null);
            }
        });

        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation1);
        animationSet.start();

        resetseekvalue();
        disableAll();
        currentMenu = -1;
    }

    /**
     * Shows mirror layout index. Orientation 0 puts two views side by side, 1 stacks them, and any
     * other value uses the four-view grid. Each view's X and Y rotation comes from the layout's
     * images entries in order, so a layout needs two entries for a pair or four for the grid.
     * While a 2D item is active (selected2D not negative), the 3D mask and shadow are cleared
     * first. setRatio is reapplied at the end to refresh the holder and the image.
     */
    public void set2DMirror(int index) {
        if (selected2D >= 0) {
            maskableLayout.setMask(null);
            maskableLayout.invalidate();
            img3DShadow.setImageDrawable(null);
        }

        if (mirror2dResp.mirrors.get(index).orientation == 0) {
            Log.e("set2dmirror", "into 2dMirror 1");
            layHolder2.setOrientation(LinearLayout.HORIZONTAL);
            layHolder2.setVisibility(View.VISIBLE);
            layHolder4.setVisibility(View.GONE);

            mainImageView21.setRotationX(mirror2dResp.mirrors.get(index).images.get(0).x);
            mainImageView21.setRotationY(mirror2dResp.mirrors.get(index).images.get(0).y);

            mainImageView22.setRotationX(mirror2dResp.mirrors.get(index).images.get(1).x);
            mainImageView22.setRotationY(mirror2dResp.mirrors.get(index).images.get(1).y);

        } else if (mirror2dResp.mirrors.get(index).orientation == 1) {

            Log.e("set2dmirror", "into 2dMirror 2");
            layHolder2.setOrientation(LinearLayout.VERTICAL);
            layHolder2.setVisibility(View.VISIBLE);
            layHolder4.setVisibility(View.GONE);

            mainImageView21.setRotationX(mirror2dResp.mirrors.get(index).images.get(0).x);
            mainImageView21.setRotationY(mirror2dResp.mirrors.get(index).images.get(0).y);

            mainImageView22.setRotationX(mirror2dResp.mirrors.get(index).images.get(1).x);
            mainImageView22.setRotationY(mirror2dResp.mirrors.get(index).images.get(1).y);

        } else {
            Log.e("set2dmirror", "into 4dMirror");

            layHolder2.setVisibility(View.GONE);
            layHolder4.setVisibility(View.VISIBLE);

            mainImageView41.setRotationX(mirror2dResp.mirrors.get(index).images.get(0).x);
            mainImageView41.setRotationY(mirror2dResp.mirrors.get(index).images.get(0).y);

            mainImageView42.setRotationX(mirror2dResp.mirrors.get(index).images.get(1).x);
            mainImageView42.setRotationY(mirror2dResp.mirrors.get(index).images.get(1).y);

            mainImageView43.setRotationX(mirror2dResp.mirrors.get(index).images.get(2).x);
            mainImageView43.setRotationY(mirror2dResp.mirrors.get(index).images.get(2).y);

            mainImageView44.setRotationX(mirror2dResp.mirrors.get(index).images.get(3).x);
            mainImageView44.setRotationY(mirror2dResp.mirrors.get(index).images.get(3).y);
        }

        setRatio(selectedRatio);
    }

    /**
     * Adjustment values kept between seek bar moves. Brightness and contrast are stored after the
     * p * 0.6 + minvalue mapping; the others are stored as raw progress. resetseekvalue returns
     * them to these defaults.
     */
    private int brightValue = 50;
    private int contrastValue = 50;
    private int satuValue = 50;
    private int sharpValue = 50;
    private int blurValue = 0;
    private int minvalue = 20;

    /**
     * Restores the defaults and moves the seek bar to the position of the selected adjustment. For
     * brightness that is (50 - 20) * 10 / 6 = 50, and for blur it is 0.
     */
    public void resetseekvalue() {
        brightValue = 50;
        contrastValue = 50;
        satuValue = 50;
        sharpValue = 50;
        blurValue = 0;
        minvalue = 20;

        int progress = 0;
        switch (selectedAdjust) {
            case 0:
                progress = (brightValue - minvalue) * 10 / 6;
                break;

            case 1:
                progress = blurValue;
                break;

            case 2:
                progress = (contrastValue - minvalue) * 10 / 6;
                break;

            case 3:
                progress = sharpValue;
                break;

            case 4:
                progress = satuValue;
                break;
        }
        seekAdjust.setProgress(progress);
    }

    /**
     * Fits the holder inside layBase at the ratio at index. If layBase is wider than the ratio,
     * the height is kept and the width derived; otherwise the width is kept. For a 1080x1200 base
     * and 2:3, 0.9 > 0.667, so the height stays 1200 and the width is 1200 * 2 / 3 = 800. The
     * holder is then centred, every view's zoom reset and origBMP shown in all six views. Errors,
     * such as an index outside lstRatio, are caught and printed.
     */
    public void setRatio(int index) {
        try {
            float baseRatio = layBase.getWidth() * 1.0f / layBase.getHeight();
            float holderRatio = lstRatio[index][0] * 1.0f / lstRatio[index][1];

            if (baseRatio > holderRatio) {
                holderH = layBase.getHeight();
                holderW = holderH * lstRatio[index][0] / lstRatio[index][1];
            } else {
                holderW = layBase.getWidth();
                holderH = holderW * lstRatio[index][1] / lstRatio[index][0];
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) maskableLayout.getLayoutParams();
            layoutParams.width = holderW;
            layoutParams.height = holderH;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            maskableLayout.setLayoutParams(layoutParams);
            maskableLayout.invalidate();

            // currentBMP is reset to origBMP. A filter or adjustment survives a ratio change only
            // because those steps also write origBMP.
            currentBMP = origBMP;
            mainImageView21.resetZoom();
            mainImageView22.resetZoom();
            mainImageView41.resetZoom();
            mainImageView42.resetZoom();
            mainImageView43.resetZoom();
            mainImageView44.resetZoom();

            mainImageView21.setImageBitmap(currentBMP);
            mainImageView22.setImageBitmap(currentBMP);
            mainImageView41.setImageBitmap(currentBMP);
            mainImageView42.setImageBitmap(currentBMP);
            mainImageView43.setImageBitmap(currentBMP);
            mainImageView44.setImageBitmap(currentBMP);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs filter index on gpuImage. For any index above 0, it reads the result back, crops it
     * to the opened image's proportions and stores it as both origBMP and currentBMP. Index 0
     * restores openedBMP, which drops earlier filters and adjustments. Filters without an adjuster
     * keep the library's default settings. All six views then get the new image.
     */
    public void setFilter(int index) {
        switch (index) {
            case 0:
                origBMP = currentBMP = openedBMP;
                gpuImage.setImage(openedBMP);
                break;

            case 1:
                GPUImageEmbossFilter filter2 = new GPUImageEmbossFilter();
                mFilterAdjuster = new FilterAdjuster(filter2);
                mFilterAdjuster.adjust(20);
                gpuImage.setFilter(filter2);
                break;

            case 2:
                GPUImageGammaFilter filter3 = new GPUImageGammaFilter();
                mFilterAdjuster = new FilterAdjuster(filter3);
                mFilterAdjuster.adjust(10);
                gpuImage.setFilter(filter3);
                break;

            case 3:
                GPUImagePixelationFilter filter4 = new GPUImagePixelationFilter();
                mFilterAdjuster = new FilterAdjuster(filter4);
                mFilterAdjuster.adjust(10);
                gpuImage.setFilter(filter4);
                break;

            case 4:
                GPUImageColorInvertFilter filter5 = new GPUImageColorInvertFilter();

                gpuImage.setFilter(filter5);

                break;

            case 5:

                GPUImageGrayscaleFilter filter7 = new GPUImageGrayscaleFilter();

                gpuImage.setFilter(filter7);

                break;


            case 6:

                GPUImageSobelEdgeDetection filter9 = new GPUImageSobelEdgeDetection();
                gpuImage.setFilter(filter9);
                break;

            case 7:
                GPUImagePosterizeFilter filter11 = new GPUImagePosterizeFilter();
                mFilterAdjuster = new FilterAdjuster(filter11);
                mFilterAdjuster.adjust(5);
                gpuImage.setFilter(filter11);
                break;


            case 8:

                GPUImageExposureFilter filter13 = new GPUImageExposureFilter();

                gpuImage.setFilter(filter13);


                break;

            case 9:
                GPUImageHighlightShadowFilter filter14 = new GPUImageHighlightShadowFilter();
                mFilterAdjuster = new FilterAdjuster(filter14);
                mFilterAdjuster.adjust(100);
                gpuImage.setFilter(filter14);
                break;

            case 10:
                GPUImageMonochromeFilter filter15 = new GPUImageMonochromeFilter();
                gpuImage.setFilter(filter15);
                break;

            case 11:
                GPUImageRGBFilter filter17 = new GPUImageRGBFilter();
                mFilterAdjuster = new FilterAdjuster(filter17);
                mFilterAdjuster.adjust(10);
                gpuImage.setFilter(filter17);
                break;

            case 12:
                GPUImageWhiteBalanceFilter filter18 = new GPUImageWhiteBalanceFilter();
                mFilterAdjuster = new FilterAdjuster(filter18);
                mFilterAdjuster.adjust(10);
                gpuImage.setFilter(filter18);
                break;
        }

        // Index 0 skips the read-back, since currentBMP already holds the opened image.
        if (index > 0) {
            currentBMP = origBMP = CropBitmapTransparency(gpuImage.getImage());
        }
        mainImageView21.setImageBitmap(currentBMP);
        mainImageView22.setImageBitmap(currentBMP);
        mainImageView41.setImageBitmap(currentBMP);
        mainImageView42.setImageBitmap(currentBMP);
        mainImageView43.setImageBitmap(currentBMP);
        mainImageView44.setImageBitmap(currentBMP);
    }

    /**
     * Returning from the share chooser deletes the temporary PNG written by ShareImage, whatever
     * the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        btnSaveShare.setEnabled(true);
        if (sharedFile != null && sharedFile.exists()) {
            sharedFile.delete();
        }
    }

    /**
     * Trims fully transparent borders by finding the smallest box that holds every pixel with
     * nonzero alpha and copying it. For a 100x100 bitmap that is opaque only from x 10 to 89 and y
     * 20 to 79, the copy is 80x60 starting at (10, 20). Returns null when no pixel has any alpha.
     */
    private Bitmap BitmapRemoveTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1, maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        if ((maxX < minX) || (maxY < minY))
            return null;
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Cuts the largest centred region of sourceBitmap that has openedBMP's proportions. For an
     * opened 1000x500 image and an 800x800 source, 2.0 > 1.0 keeps the width at 800, sets the
     * height to 800 * 500 / 1000 = 400 and copies from (0, 200). Both ratios carry the same 0.1
     * factor, so their comparison is unchanged. openedBMP must already be loaded.
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int sourceW = sourceBitmap.getWidth();
        int sourceH = sourceBitmap.getHeight();
        Log.e("sourceW", "sourceW : " + sourceW);
        Log.e("sourceH", "sourceH : " + sourceH);
        Log.e("openedBMPX", "openedBMPX : " + openedBMP.getWidth());
        Log.e("openedBMPY", "openedBMPY : " + openedBMP.getHeight());

        int w, h;

        float finalRat = openedBMP.getWidth() * 0.1f / openedBMP.getHeight();
        float sourceRat = sourceW * 0.1f / sourceH;
        if (finalRat > sourceRat) {
            w = sourceW;
            h = w * openedBMP.getHeight() / openedBMP.getWidth();
        } else {
            h = sourceH;
            w = h * openedBMP.getWidth() / openedBMP.getHeight();
        }

        Log.e(getClass().getSimpleName(), " X: " + ((sourceW - w) / 2) + " Y: " + ((sourceH - h) / 2) + " W: " + w + " H: " + h);


        Log.e(getClass().getSimpleName(), " X: " + ((sourceW - w) / 2) + " Y: " + ((sourceH - h) / 2) + " W: " + w + " H: " + h);

        return Bitmap.createBitmap(sourceBitmap, (sourceW - w) / 2, (sourceH - h) / 2, w, h);
    }

    /**
     * SDK level of the running device, read once. The background menu uses it to choose the
     * background setter.
     */
    private int sdk = Build.VERSION.SDK_INT;

    /**
     * Temporary PNG written by ShareImage, kept here so onActivityResult can delete it after
     * sharing.
     */
    private File sharedFile;

    /**
     * Lists the editor's asset folders into the submenu name arrays behind a progress dialog. Each
     * menu's unselected and selected folders are listed separately and paired by index in
     * openSubMenu, so the selected folder must hold at least as many names. An IOException stops
     * the listing at that folder and leaves the later arrays null.
     */
    private class GetImages extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(EditorActivity.this, getResources().getString(R.string.PlzWait) + "...",
                    getResources().getString(R.string.Loading) + "...", false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AssetManager assetManager = getAssets();

                subMenuItemsFont = assetManager.list("text_fonts");

                subMenuItemsSticker = assetManager.list("sticker");

                subMenuItemsFilter = assetManager.list("filter");

                subMenuItems2D = assetManager.list("2Deffect/unselected");
                subMenuSelItems2D = assetManager.list("2Deffect/selected");

                subMenuItems3D = assetManager.list("3Deffect/unselected");
                subMenuSelItems3D = assetManager.list("3Deffect/selected");

                subMaskItems3D = assetManager.list("3Deffect/mask");

                subMaskBGItems3D = assetManager.list("patternsthumb");
                subMaskBGItems3Dimg = assetManager.list("3Deffect/pattern");

                subMenuItemsFrames = assetManager.list("framesthumb");
                subMenuItemsFramesimg = assetManager.list("frames");

                subMenuItemsRatio = assetManager.list("ratio/unselected");
                subMenuSelItemsRatio = assetManager.list("ratio/selected");

                subMenuItemsOverlay = assetManager.list("overlaythumb");
                subMenuItemsOverlayimg = assetManager.list("overlay");

                subMenuItemsAdjust = assetManager.list("adjust/unselected");
                subMenuSelItemsAdjust = assetManager.list("adjust/selected");

                // The adapter is notified on the UI thread, because list adapters may only be
                // changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        subMenuAdapter.notifyDataSetChanged();
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed only if it is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Captures the edited picture and saves it as a PNG. The capture happens in onPreExecute
     * because views must be drawn on the UI thread; doInBackground only compresses and writes the
     * file.
     */
    private class SaveImage extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        Bitmap bm = null;
        boolean saved;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(EditorActivity.this, getResources().getString(R.string.PlzWait) + "...", getResources().getString(R.string.SavingImage) + "...", false);

            if (bm != null) {
                bm.recycle();
                bm = null;
            }
            disableAll();
            layTextBase.performClick();

            // Draws layBase into a screen-sized ARGB bitmap, repeating until the bitmap exists and
            // is at least 5 pixels each way. The transparent margin around the holder is trimmed
            // afterwards.
            do {
                layBase.setDrawingCacheEnabled(true);
                layBase.buildDrawingCache();
                bm = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                layBase.draw(canvas);
            } while ((bm == null) || (bm.getWidth() < 5) || (bm.getHeight() < 5));

            layBase.setDrawingCacheEnabled(false);

            bm = BitmapRemoveTransparency(bm);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Saves into a folder named after the app on external storage. The millisecond
            // timestamp in the name keeps each save separate.
            File myDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));

            myDir.mkdirs();

            String fname = getString(R.string.app_name) + "-" + Calendar.getInstance().getTimeInMillis() + ".png";
            File file = new File(myDir, fname);
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                saved = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                saved = false;
                e.printStackTrace();
            }
            // Only a successful write is sent to the media scanner, so that the picture appears in
            // gallery apps.
            if (!saved) {
                return null;
            }

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            getApplicationContext().sendBroadcast(mediaScanIntent);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Reports success or failure, frees the captured bitmap and asks for the interstitial
            // with code 2.
            Toast t = Toast.makeText(getApplicationContext(), getResources().getString(saved ? R.string.SavedSuccess : R.string.SaveFailed), Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            btnSaveShare.setEnabled(true);
            bm.recycle();
            bm = null;
            myApp.showInterstitial(EditorActivity.this, 2);
        }
    }

    /**
     * Applies the selected filter behind a progress dialog. All the work, through setFilter,
     * happens in onPreExecute on the UI thread, and doInBackground does nothing, so the dialog
     * closes once the filter is in place.
     */
    private class ApplyFilter extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(EditorActivity.this, getResources().getString(R.string.PlzWait) + "...", getResources().getString(R.string.Loading) + "...", false);

            setFilter(selectedFilter);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Rebuilds the adjustment chain with filter_group in doInBackground. Afterwards it reads
     * gpuImage's output, crops it to the opened image's proportions and shows it in every view as
     * the new working image.
     */
    private class AdjustFilter extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(EditorActivity.this, getResources().getString(R.string.PlzWait) + "...", getResources().getString(R.string.Loading) + "...", false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            filter_group();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Both currentBMP and origBMP are replaced so the adjustment survives the next
            // setRatio call.
            currentBMP = origBMP = CropBitmapTransparency(gpuImage.getImage());


            Log.e("currentBMP H n W", currentBMP.getHeight() + ":" + currentBMP.getWidth());

            mainImageView21.setImageBitmap(currentBMP);
            mainImageView22.setImageBitmap(currentBMP);
            mainImageView41.setImageBitmap(currentBMP);
            mainImageView42.setImageBitmap(currentBMP);
            mainImageView43.setImageBitmap(currentBMP);
            mainImageView44.setImageBitmap(currentBMP);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Captures the picture the same way as SaveImage and writes it to temp.png in the app folder.
     * It then opens a share chooser with that file and text made from the rate_app_play string and
     * the package name. The file is deleted in onActivityResult when the chooser returns.
     */
    private class ShareImage extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        Bitmap bm;
        boolean saved;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(EditorActivity.this, getResources().getString(R.string.PlzWait) + "...", getResources().getString(R.string.SharingImage) + "...", false);

            if (bm != null) {
                bm.recycle();
                bm = null;
            }
            layTextBase.performClick();
            disableAll();
            do {
                layBase.setDrawingCacheEnabled(true);
                layBase.buildDrawingCache();
                bm = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                layBase.draw(canvas);
            } while ((bm == null) || (bm.getWidth() < 5) || (bm.getHeight() < 5));

            layBase.setDrawingCacheEnabled(false);

            bm = BitmapRemoveTransparency(bm);
        }

        @Override
        protected Void doInBackground(Void... p) {

            File myDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
            myDir.mkdirs();

            String fname = "temp.png";
            // Stored in the field rather than a local so onActivityResult can delete the same
            // file.
            sharedFile = new File(myDir, fname);

            if (sharedFile.exists()) {
                sharedFile.delete();
            }

            try {
                FileOutputStream out = new FileOutputStream(sharedFile);
                saved = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                saved = false;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void p) {
            super.onPostExecute(p);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // If the write failed, the user is told and no chooser opens.
            if (!saved) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.SaveFailed), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + sharedFile.getAbsolutePath()));
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.rate_app_play) + getPackageName());

            // Uses request code 1; onActivityResult deletes the shared file when the chooser
            // returns.
            startActivityForResult(Intent.createChooser(share, "Share"), 1);

            bm.recycle();
            bm = null;
        }
    }
}
