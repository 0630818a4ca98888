/*
 * Builds an editable photo collage from the image paths passed in the starting Intent, using
 * layout templates parsed from the Collage.json asset and thumbnails listed from the asset folder
 * named after the image count. setCollageLayout turns one template into nested LinearLayouts, and
 * each CMaskLayout leaf receives the next image path in order. Footer buttons switch between the
 * layout, background, spacing and ratio panels. Touching a tile selects it and opens the image
 * footer for swap, flip, change and delete. The handlers share imagePaths, cMaskLayouts,
 * selectedCollage and oldId, and they assume tile ids are 1-based positions in both lists. Next
 * captures the container as a bitmap and saves it to the gallery.
 */
package com.garsatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsatix.adapter.AdapterCollage;
import com.garsatix.adapter.AdapterCollagePattern;
import com.garsatix.adapter.AdapterCollageRatio;
import com.garsatix.adapter.AdapterColors;
import com.garsatix.customviews.CMaskLayout;
import com.garsatix.json.Collage;
import com.garsatix.mytwin.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import widered.PermissionUtil.PermissionUtils;
import widered.supportlibrary.WideredActivity;
import widered.wideredlib.WRCommon;

/**
 * Registers itself as the click listener for every header and footer button that init wires, so
 * onClick dispatches them all by view id.
 */
public class ActivityCollage extends WideredActivity implements View.OnClickListener {

    //VIEWS
    private RecyclerView rvLayouts, rvRatio, rvPatterns, rvColors;
    /**
     * rl_collage is the container that templates fill, whose background the panels change and
     * which getSnap captures; rl_edit_image is the surrounding area whose measured size bounds the
     * collage's aspect-ratio box.
     */
    private RelativeLayout rl_collage, rl_edit_image;
    /**
     * Image tiles of the current template in creation order, so tile i started with
     * imagePaths.get(i); it is cleared every time rl_collage is emptied, so it never holds tiles
     * from an older template.
     */
    private ArrayList<CMaskLayout> cMaskLayouts;
    /**
     * Footer and panel containers whose visibility HideAllPanels, onBackPressed and the tile touch
     * handler toggle as a group.
     */
    private LinearLayout ll_panel_background, ll_footer_image, layout_spacing, ll_footer_main;
    private View layout;
    private Toast toast;

    /**
     * Parallel to btnIds: showPanel shows the panel whose index matches the pressed button, so
     * both arrays must stay in the same order and length.
     */
    private int[] panelIds = {R.id.rvLayouts, R.id.ll_panel_background, R.id.layout_spacing, R.id.rvRatio};
    private int[] btnIds = {R.id.btnLayouts, R.id.btnBackground, R.id.btnSpacing, R.id.btnRatio};

    private Activity context;
    private WRCommon wrCommon;
    private MyApp myApp;

    //OBJECTS
    private ArrayList<String> imagePaths = new ArrayList<>(), listCollage = new ArrayList<>(), listPattern = new ArrayList<>();
    /**
     * selectedCollage is the id of the last touched tile, or -1 after deselection; imageCounter is
     * the next imagePaths index to hand out while a template is built; oldId is the tile picked as
     * swap source, -1 when no swap is pending; deviceWidth is the screen width in pixels that
     * scales the seek bars and default margin.
     */
    private int selectedCollage = -1, imageCounter = 0, oldId = -1, newId = -1, deviceWidth = -1;
    private AppCompatSeekBar sbLayoutWidth, sbLayoutCorner;
    private Collage collage;
    /**
     * Palette handed to AdapterColors; whichever entry the user picks is applied unchanged as
     * rl_collage's background color.
     */
    private int color[] = {
            -16777216, -1, -769226, -5138, -12846, -1074534, -1739917, -1092784, -769226, -1754827,
            -2937041, -3790808, -4776932, -30080, -44462, -59580, -2818048, -1499549, -203540, -476208, -749647,
            -1023342, -1294214, -1499549, -2614432, -4056997, -5434281, -7860657, -32597, -49023, -720809, -3862174,
            -6543440, -793099, -1982745, -3238952, -4560696, -5552196, -6543440, -7461718, -8708190, -9823334,
            -11922292, -1408772, -2080517, -2817799, -5635841, -10011977, -1185802, -3029783, -5005861, -6982195,
            -8497214, -10011977, -10603087, -11457112, -12245088, -13558894, -5011201, -8630785, -10149889, -10354454,
            -12627531, -1512714, -3814679, -6313766, -8812853, -10720320, -12627531, -13022805, -13615201, -14142061,
            -15064194, -7561473, -11309570, -12756226, -13611010, -14575885, -1838339, -4464901, -7288071, -10177034,
            -12409355, -14575885, -14776091, -15108398, -15374912, -15906911, -8211969, -12285185, -14059009, -14064897,
            -16537100, -1968642, -4987396, -8268550, -11549705, -14043402, -16537100, -16540699, -16611119, -16615491,
            -16689253, -8333057, -12532481, -16731905, -16739862, -16728876, -2033670, -5051406, -8331542, -11677471,
            -14235942, -16728876, -16732991, -16738393, -16743537, -16752540, -8060929, -15138817, -16718337, -16729900,
            -16738680, -2034959, -5054501, -8336444, -11684180, -14244198, -16738680, -16742021, -16746133, -16750244,
            -16757440, -5767189, -10158118, -14816842, -16728155, -11751600, -1509911, -3610935, -5908825, -8271996,
            -10044566, -11751600, -12345273, -13070788, -13730510, -14983648, -4589878, -9834322, -16718218, -16725933,
            -7617718, -919319, -2298424, -3808859, -5319295, -6501275, -7617718, -8604862, -9920712, -11171025,
            -13407970, -3342448, -5046439, -8978685, -10167017, -3285959, -394265, -985917, -1642852, -2300043,
            -2825897, -3285959, -4142541, -5262293, -6382300, -8227049, -721023, -1114303, -3735808, -5314048, -5317,
            -537, -1596, -2659, -3722, -4520, -5317, -141259, -278483, -415707, -688361, -115, -256, -5632, -10752,
            -16121, -1823, -4941, -8062, -10929, -13784, -16121, -19712, -24576, -28928, -37120, -6785, -10432, -15360,
            -21760, -26624, -3104, -8014, -13184, -18611, -22746, -26624, -291840, -689152, -1086464, -1683200, -11904,
            -21696, -28416, -37632, -43230, -267801, -13124, -21615, -30107, -36797, -43230, -765666, -1684967,
            -2604267, -4246004, -24960, -37312, -49920, -2282496, -8825528, -1053719, -2634552, -4412764, -6190977,
            -7508381, -8825528, -9614271, -10665929, -11652050, -12703965, -6381922, -328966, -657931, -1118482,
            -2039584, -4342339, -6381922, -9079435, -10395295, -12434878, -14606047, -10453621, -1249295, -3155748,
            -5194043, -7297874, -8875876, -10453621, -11243910, -12232092, -13154481, -14273992};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before init, because init looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);

        context = this;
        wrCommon = new WRCommon(context);
        myApp = ((MyApp) getApplication());
        // Requests an interstitial from the application object as this screen opens.
        myApp.showInterstitial(context, 1);
        deviceWidth = wrCommon.getScreenSizeInPixels()[0];
        try {
            // Parsing failures are only printed, which leaves collage null for the later template
            // lookup.
            collage = new Gson().fromJson(loadJSONFromAsset("Collage.json"), Collage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The paths list drives everything after it: its size picks the template folder, and its
        // order decides which tile gets which image.
        imagePaths = getIntent().getStringArrayListExtra("ImagePaths");
        cMaskLayouts = new ArrayList<>();
        // init must run before the two adapter setups, because they use rvLayouts, rvPatterns and
        // the seek bars that init assigns.
        init();
        setAdapterCollage(imagePaths.size());
        setAdapterPattern();
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; on
     * IOException it prints the error and returns null instead of throwing.
     */
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {
            InputStream is = getAssets().open(fileName);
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
     * Wires the click handlers, gives each RecyclerView a horizontal LinearLayoutManager, and
     * attaches the color and ratio adapters. It configures both seek bars, inflates the shared
     * toast view and finally applies the default 1:1 ratio.
     */
    private void init() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        //FOOTER
        findViewById(R.id.btnLayouts).setOnClickListener(this);
        findViewById(R.id.btnBackground).setOnClickListener(this);
        findViewById(R.id.btnSpacing).setOnClickListener(this);
        findViewById(R.id.btnRatio).setOnClickListener(this);

        //FOOTER IMAGE
        findViewById(R.id.btnSwap).setOnClickListener(this);
        findViewById(R.id.btnFlip).setOnClickListener(this);
        findViewById(R.id.btnChange).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);


        ll_footer_main = findViewById(R.id.ll_footer_main);
        ll_panel_background = findViewById(R.id.ll_panel_background);
        layout_spacing = findViewById(R.id.layout_spacing);
        ll_footer_image = findViewById(R.id.ll_footer_image);

        //LAYOUTS
        rvLayouts = findViewById(R.id.rvLayouts);
        LinearLayoutManager lmLayouts = new LinearLayoutManager(this);
        lmLayouts.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvLayouts.setLayoutManager(lmLayouts);

        //RATIO
        rvRatio = findViewById(R.id.rvRatio);
        LinearLayoutManager lmRatio = new LinearLayoutManager(this);
        lmRatio.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRatio.setLayoutManager(lmRatio);

        //PATTERN
        rvPatterns = findViewById(R.id.rvPatterns);
        LinearLayoutManager lmPatterns = new LinearLayoutManager(this);
        lmPatterns.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPatterns.setLayoutManager(lmPatterns);

        //COLORS
        rvColors = findViewById(R.id.rvColors);
        LinearLayoutManager lmColors = new LinearLayoutManager(this);
        lmColors.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvColors.setLayoutManager(lmColors);
        // The color callback replaces any pattern background, since setBackgroundColor swaps out
        // the current background drawable.
        AdapterColors adapterColors = new AdapterColors(context, color);
        adapterColors.setOnColorSelectListener(new AdapterColors.OnColorSelectListener() {
            @Override
            public void OnColorSelect(int color) {
                rl_collage.setBackgroundColor(color);
            }
        });
        rvColors.setAdapter(adapterColors);

        // Ratio thumbnails in a fixed order that must match the rows of ratioWH below, because the
        // callback maps the adapter position straight to a row.
        ArrayList<String> listRatio = new ArrayList<>();
        listRatio.add("assets://ratio/selected/" + "01_01_selected_ipad.png");
        listRatio.add("assets://ratio/selected/" + "02_03_selected_ipad.png");
        listRatio.add("assets://ratio/selected/" + "03_02_selected_ipad.png");
        listRatio.add("assets://ratio/selected/" + "03_04_selected_ipad.png");
        listRatio.add("assets://ratio/selected/" + "03_05_selected_ipad.png");
        listRatio.add("assets://ratio/selected/" + "04_03_selected_ipad.png");
        listRatio.add("assets://ratio/selected/" + "05_03_selected_ipad.png");
        listRatio.add("assets://ratio/selected/" + "07_05_selected_ipad.png");
        listRatio.add("assets://ratio/selected/" + "09_16_selected_ipad.png");
        listRatio.add("assets://ratio/selected/" + "16_09_selected_ipad.png");
        // Width-to-height pairs by adapter position, for example position 9 gives 16:9, which
        // SetLayoutParamsRatio turns into a landscape box.
        final int[][] ratioWH = new int[][]{{1, 1}, {2, 3}, {3, 2}, {3, 4}, {3, 5}, {4, 3}, {5, 3}, {7, 5}, {9, 16}, {16, 9}};

        AdapterCollageRatio adapterRatio = new AdapterCollageRatio(context, listRatio);
        adapterRatio.setOnRatioSelectListener(new AdapterCollageRatio.OnRatioSelectListener() {
            @Override
            public void onRatioSelect(int position) {
                SetLayoutParamsRatio(ratioWH[position][0], ratioWH[position][1]);

            }
        });
        rvRatio.setAdapter(adapterRatio);

        rl_edit_image = findViewById(R.id.rl_edit_image);
        rl_collage = findViewById(R.id.rl_collage);

        sbLayoutWidth = findViewById(R.id.sbLayoutWidth);
        // The maximum spacing is a tenth of the screen width, for example 108 pixels on a
        // 1080-pixel-wide screen.
        sbLayoutWidth.setMax(deviceWidth / 10);
        sbLayoutWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (int i = 0; i < cMaskLayouts.size(); i++) {
                    // Spacing applies to every tile at once; there is no per-tile margin.
                    cMaskLayouts.get(i).setMargin(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbLayoutCorner = findViewById(R.id.sbLayoutCorner);
        // Corner radius can reach a sixth of the screen width, for example 180 on a 1080-pixel
        // screen.
        sbLayoutCorner.setMax(deviceWidth / 6);
        sbLayoutCorner.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (int i = 0; i < cMaskLayouts.size(); i++) {
                    cMaskLayouts.get(i).setCornerRadious(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LayoutInflater li = getLayoutInflater();
        // This inflated toast view is created once and reused by the swap and delete toasts, which
        // only change its text.
        layout = li.inflate(R.layout.custom_toast_text, (ViewGroup) findViewById(R.id.custom_toast_layout));

        // Starts with a square collage; the size is computed after layout inside
        // SetLayoutParamsRatio.
        SetLayoutParamsRatio(ratioWH[0][0], ratioWH[0][1]);
    }

    /**
     * Lists the files in 3Deffect/pattern as choices; if listing fails the list stays empty.
     * Position 0 means plain white, and any other position becomes a repeating tiled background.
     */
    private void setAdapterPattern() {
        AssetManager assetManager = getAssets();
        try {
            listPattern = new ArrayList<>(Arrays.asList(assetManager.list("3Deffect" + "/pattern")));
        } catch (Exception ignored) {
        }

        AdapterCollagePattern adapterCollagePattern = new AdapterCollagePattern(context, listPattern);
        adapterCollagePattern.setOnItemSelectListener(new AdapterCollagePattern.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {

                if (position == 0) {
                    rl_collage.setBackgroundColor(Color.WHITE);
                } else {
                    // loadImageSync decodes the pattern on the calling thread, and REPEAT tiling
                    // on both axes makes a small image cover the whole container.
                    Drawable bg = new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync("assets://3Deffect/pattern/" + listPattern.get(position)));
                    ((BitmapDrawable) bg).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                    // setBackground only exists from API 16, so older devices use the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rl_collage.setBackground(bg);
                    } else {
                        rl_collage.setBackgroundDrawable(bg);
                    }
                }

            }
        });
        rvPatterns.setAdapter(adapterCollagePattern);
    }

    /**
     * Lists the thumbnails for the given image count, for example the folder Collages/3 when three
     * paths are loaded. It builds the first template once the list view has processed its queue.
     * Selecting a thumbnail rebuilds the container with that template index.
     */
    private void setAdapterCollage(final int size) {
        AssetManager assetManager = getAssets();
        try {
            listCollage = new ArrayList<>(Arrays.asList(assetManager.list("Collages" + "/" + size)));
        } catch (Exception ignored) {
        }

        AdapterCollage adapterCollage = new AdapterCollage(context, listCollage, size + "");
        adapterCollage.setOnItemSelectListener(new AdapterCollage.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Here we must remove all things from collage container....so we can put new collage again...
                rl_collage.removeAllViews();
                // Tiles must be dropped together with the views; otherwise spacing, corner and
                // selection loops would also touch detached tiles from the previous template.
                cMaskLayouts.clear();
                setCollageLayout(size, position);
            }
        });
        rvLayouts.setAdapter(adapterCollage);
        rvLayouts.post(new Runnable() {
            @Override
            public void run() {
                // Builds template 0 by default; the post defers it until the view's message queue
                // reaches it, after the current setup finishes.
                setCollageLayout(size, 0);
            }
        });
    }

    /**
     * Finds the template group whose size equals the image count and takes its position-th layout;
     * if several groups match, the last one wins. imageCounter is reset so the first tile gets
     * imagePaths.get(0).
     */
    private void setCollageLayout(int size, int position) {
        imageCounter = 0;
        List<Collage.CollageBean> collageBeen = collage.getCollage();
        List<Collage.CollageBean.ArrayBean> arrayBeen = null;
        for (int i = 0; i < collageBeen.size(); i++) {
            Collage.CollageBean collageBean = collageBeen.get(i);
            if (collageBean.getSize() == size) {
                arrayBeen = collageBean.getArray().get(position);
            }
        }
        assert arrayBeen != null;
        for (int i = 0; i < arrayBeen.size(); i++) {
            Collage.CollageBean.ArrayBean arrayBean = arrayBeen.get(i);
            // Entries with parent id -1 go directly into rl_collage. Others are found with
            // findViewById, so a parent entry must appear earlier in the array than its children
            // or the lookup finds nothing.
            if (arrayBean.getParentId() == -1) {
                rl_collage.addView(createLinearLayout(arrayBean.isCMask(), arrayBean.getId(), arrayBean.getWidth(), arrayBean.getHeight(), arrayBean.getWeight(), arrayBean.getOrientation(), arrayBean.getWeightSum(), arrayBean.getMargin()));
            } else {
                LinearLayout layout = findViewById(arrayBean.getParentId());
                layout.addView(createLinearLayout(arrayBean.isCMask(), arrayBean.getId(), arrayBean.getWidth(), arrayBean.getHeight(), arrayBean.getWeight(), arrayBean.getOrientation(), arrayBean.getWeightSum(), arrayBean.getMargin()));
            }
        }
        for (int i = 0; i < cMaskLayouts.size(); i++) {
            // The default spacing is deviceWidth / 72, for example 15 pixels on a 1080-pixel
            // screen.
            cMaskLayouts.get(i).setMargin(deviceWidth / 72);
        }
        sbLayoutCorner.setProgress(0);
        // Resets both seek bars to match the fresh template; when the value changes, setProgress
        // also fires the listeners, which reapply the same margin and a zero radius to every tile.
        sbLayoutWidth.setProgress(deviceWidth / 72);
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap; the view must already be
     * laid out, because a zero width or height makes createBitmap throw.
     */
    public Bitmap getSnap(View v) {
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        v.draw(c);
        return bm;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.btnNext:
                // Clears the green selection border and closes panels first, so neither shows up
                // in the captured image.
                HideAllPanels();
                wrCommon.saveBitmapToGallery(getSnap(rl_collage));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_image_saved), Toast.LENGTH_LONG).show();
                break;

            case R.id.btnLayouts:
                showPanel(view.getId());
                break;

            case R.id.btnBackground:
                showPanel(view.getId());
                break;

            case R.id.btnSpacing:
                showPanel(view.getId());
                break;

            case R.id.btnRatio:
                showPanel(view.getId());
                break;

            case R.id.btnSwap:
                // Swap is two-step: this marks the selected tile and records it in oldId, and the
                // exchange itself happens in OnImageTouch when the next, different tile is
                // touched.
                if (findViewById(selectedCollage) instanceof CMaskLayout)
                    ((CMaskLayout) (findViewById(selectedCollage))).selectedForSwap();

                // Cancels any visible toast first so repeated taps replace the message instead of
                // queueing several.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                ((TextView) layout.findViewById(R.id.ctvMeassage)).setText(getString(R.string.select_target_image));
                toast.setView(layout);
                toast.show();

                oldId = selectedCollage;
                break;

            case R.id.btnFlip:
                if (findViewById(selectedCollage) instanceof CMaskLayout)
                    ((CMaskLayout) (findViewById(selectedCollage))).flipImage();
                break;

            case R.id.btnChange:
                ChangePhoto();
                break;

            case R.id.btnDelete:
                DeletePhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the main footer and shows only the panel paired with the pressed button, for example
     * btnSpacing at index 2 shows layout_spacing.
     */
    private void showPanel(int id) {
        ll_footer_main.setVisibility(View.GONE);
        for (int i = 0; i < panelIds.length; i++) {
            if (id == btnIds[i])
                findViewById(panelIds[i]).setVisibility(View.VISIBLE);
            else
                findViewById(panelIds[i]).setVisibility(View.GONE);
        }

    }

    /**
     * Clears the tile selection, then returns to the main footer only if some panel or the image
     * footer is open.
     */
    private void HideAllPanels() {
        DeseletAllCollage();
        if (rvLayouts.getVisibility() == View.VISIBLE || layout_spacing.getVisibility() == View.VISIBLE || ll_panel_background.getVisibility() == View.VISIBLE || rvRatio.getVisibility() == View.VISIBLE || ll_footer_image.getVisibility() == View.VISIBLE) {
            ll_panel_background.setVisibility(View.GONE);
            layout_spacing.setVisibility(View.GONE);
            rvLayouts.setVisibility(View.GONE);
            rvRatio.setVisibility(View.GONE);
            ll_footer_image.setVisibility(View.GONE);
            ll_footer_main.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first back press closes any open panel or image footer; only when nothing is open does
     * it ask for confirmation before finishing.
     */
    @Override
    public void onBackPressed() {
        DeseletAllCollage();
        if (rvLayouts.getVisibility() == View.VISIBLE || layout_spacing.getVisibility() == View.VISIBLE || ll_panel_background.getVisibility() == View.VISIBLE || rvRatio.getVisibility() == View.VISIBLE || ll_footer_image.getVisibility() == View.VISIBLE) {
            ll_panel_background.setVisibility(View.GONE);
            layout_spacing.setVisibility(View.GONE);
            rvLayouts.setVisibility(View.GONE);
            rvRatio.setVisibility(View.GONE);
            ll_footer_image.setVisibility(View.GONE);
            ll_footer_main.setVisibility(View.VISIBLE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCollage.this);
            builder.setMessage(getResources().getString(R.string.DialogGoBack)).setTitle(R.string.Alert).setCancelable(true).setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Finishing is the only exit path from this dialog; No just dismisses it and
                    // keeps the collage.
                    ActivityCollage.this.finish();
                }
            }).setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public String validImagePath(String imagePath) {
        if (imagePath.contains("file://") || imagePath.contains("https://") || imagePath.contains("content:")) {
            return imagePath;
        }
        return "file://" + imagePath;
    }

    /**
     * Creates one template node from its JSON fields, using a CMaskLayout when cMask is set and a
     * plain LinearLayout otherwise. The width, height and weight become its LinearLayout params.
     * Image tiles are registered in cMaskLayouts and receive the next image path.
     */
    private LinearLayout createLinearLayout(boolean cMask, int id, int width, int height, int weight, int orientation, int weightSum, List<Double> margin) {
        LinearLayout layout;
        if (cMask)
            layout = new CMaskLayout(context, margin);
        else
            layout = new LinearLayout(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height, weight);
        layout.setLayoutParams(param);
        layout.setId(id);
        layout.setOrientation(orientation);
        layout.setWeightSum(weightSum);

        if (layout instanceof CMaskLayout) {
            cMaskLayouts.add((CMaskLayout) layout);
            ((CMaskLayout) layout).setImage(validImagePath(imagePaths.get(imageCounter)));
            imageCounter++;
            ((CMaskLayout) layout).setOnImageTouchListener(new CMaskLayout.OnImageTouchListener() {
                @Override
                public void OnImageTouch(int id, View v) {
                    // Tile ids double as 1-based indexes into cMaskLayouts and imagePaths, so the
                    // template's image ids must run 1, 2, 3 in creation order.
                    selectedCollage = id;

                    // Completes a pending swap: with oldId 1 and touched tile 3, tile index 0
                    // shows path 2 and tile index 2 shows path 0. The list swap then keeps later
                    // rebuilds and picks consistent with what is shown.
                    if (oldId != -1 && oldId != selectedCollage) {
                        cMaskLayouts.get(oldId - 1).setImage(validImagePath(imagePaths.get(selectedCollage - 1)));
                        cMaskLayouts.get(selectedCollage - 1).setImage(validImagePath(imagePaths.get(oldId - 1)));
                        Collections.swap(imagePaths, oldId - 1, selectedCollage - 1);
                        oldId = -1;
                    }

                    // Gives only the touched tile the green border and clears the border from all
                    // others, so at most one tile looks selected.
                    for (int i = 0; i < cMaskLayouts.size(); i++) {
                        if (cMaskLayouts.get(i).getId() == v.getId()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                v.setBackground(ContextCompat.getDrawable(context, R.drawable.rect_shape_green));
                            } else {
                                //noinspection deprecation
                                v.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rect_shape_green));
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                cMaskLayouts.get(i).setBackground(null);
                            } else {
                                //noinspection deprecation
                                cMaskLayouts.get(i).setBackgroundDrawable(null);
                            }
                        }
                    }
                    // Hides the main footer and every settings panel, then shows the image footer,
                    // which makes swap, flip, change and delete act on selectedCollage.
                    if (rvLayouts.getVisibility() == View.VISIBLE || layout_spacing.getVisibility() == View.VISIBLE || ll_panel_background.getVisibility() == View.VISIBLE || rvRatio.getVisibility() == View.VISIBLE || ll_footer_main.getVisibility() == View.VISIBLE) {
                        ll_panel_background.setVisibility(View.GONE);
                        layout_spacing.setVisibility(View.GONE);
                        rvLayouts.setVisibility(View.GONE);
                        rvRatio.setVisibility(View.GONE);
                        ll_footer_main.setVisibility(View.GONE);
                    }
                    ll_footer_image.setVisibility(View.VISIBLE);
                }
            });

        }
        return layout;
    }

    /**
     * Resets selectedCollage to -1 and removes the selection border from every tile, while leaving
     * oldId as it is.
     */
    private void DeseletAllCollage() {
        selectedCollage = -1;
        for (int i = 0; i < cMaskLayouts.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cMaskLayouts.get(i).setBackground(null);
            } else {
                //noinspection deprecation
                cMaskLayouts.get(i).setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Fits the largest box of the given aspect ratio into rl_edit_image and centers rl_collage in
     * it. The work is posted so it runs after rl_edit_image has a measured size. Square ratios use
     * the shorter side. Wide ratios fill the width, for example 16:9 in a 1080x1500 area gives
     * 1080x607 after integer division. Tall ratios fill the height, for example 9:16 gives
     * 843x1500.
     */
    private void SetLayoutParamsRatio(final int width, final int height) {
        rl_edit_image.post(new Runnable() {
            @Override
            public void run() {
                float w, h;
                int layoutWidth = rl_edit_image.getWidth();
                int layoutHeight = rl_edit_image.getHeight();
                if (width == height) {

                    if (layoutWidth > layoutHeight) {
                        w = layoutHeight;
                        h = layoutHeight;
                    } else {
                        w = layoutWidth;
                        h = layoutWidth;
                    }

                } else if (width > height) {
                    w = layoutWidth;
                    h = (height * layoutWidth) / width;
                } else {
                    w = (width * layoutHeight) / height;
                    h = layoutHeight;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                rl_collage.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the gallery pick in ChangePhoto; the returned Uri string
        // replaces both the stored path and the image of the selected tile.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    imagePaths.set(selectedCollage - 1, data.getData().toString());
                    ((CMaskLayout) (findViewById(selectedCollage))).setImage(data.getData().toString());
                }
                break;
        }
    }

    /**
     * Asks for the permission group identified by code 9 and opens the gallery with request code 1
     * only when it is granted. The result arrives in onActivityResult, which relies on
     * selectedCollage still naming the tile.
     */
    private void ChangePhoto() {
        PermissionUtils.requestPermission(context, 9,
                new PermissionUtils.OnRequestedPermissionListener() {
                    @Override
                    public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                        switch (responsePermission) {
                            case 9:
                                if (isPermissionGranted) {
                                    wrCommon.getImageFromGallery(1);
                                }
                                break;
                        }
                    }
                });
    }

    private void DeletePhoto() {
        // At least two images must remain, so a delete request with two or fewer paths only shows
        // a toast.
        if (imagePaths.size() <= 2) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            ((TextView) layout.findViewById(R.id.ctvMeassage)).setText(getString(R.string.delete_is_not_possible));
            toast.setView(layout);
            toast.show();
        } else {
            // Removing a path shifts every later index, so the pending swap is cleared and the
            // template list is rebuilt for the new count, which posts template 0 again.
            imagePaths.remove(selectedCollage - 1);
            oldId = -1;
            rl_collage.removeAllViews();
            cMaskLayouts.clear();
            setAdapterCollage(imagePaths.size());
            // The image footer is still open at this point, so onBackPressed takes its closing
            // branch and returns to the main footer without showing the exit dialog.
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume so the banner is attached again when the user returns to this
        // screen.
        loadAd();
    }

    /**
     * Attaches the shared banner at once if the application already loaded one, otherwise asks it
     * to load. The listener registered afterwards attaches the banner to this screen's adLayout
     * whenever the application reports a load.
     */
    void loadAd() {

        final LinearLayout adLayout = findViewById(R.id.adLayout);
        if (!myApp.isAdLoaded) {
            myApp.loadAd();
        } else
            myApp.setAdToLayout(adLayout);

        myApp.setOnAdLoadedListener(new MyApp.AdLoadedListener() {

            @Override
            public void onAdLoaded(boolean isAdLoaded) {
                myApp.setAdToLayout(adLayout);
            }
        });

    }
}
