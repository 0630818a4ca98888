/*
 * Home screen that sends the user to the photo editor, the collage builder or a settings dialog.
 * Single photos come from the gallery (after a runtime permission request) or the camera through
 * wrCommon helpers, and the resulting URI is passed as a string extra to EditorActivity.
 * Multi-photo selections come from ImagePickerActivity, and their file paths go to
 * ActivityCollage. Each request code ties a startActivityForResult call to its branch in
 * onActivityResult. The shared MyApp instance owns the ads: onCreate prepares the interstitial,
 * and every onResume reattaches or loads the banner into this screen's layout.
 */
package com.garsatix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsatix.customviews.AutoResizeTextView;
import com.garsatix.customviews.CTextView;
import com.garsatix.imagepicker.activity.ImagePickerActivity;
import com.garsatix.imagepicker.model.Image;
import com.garsatix.mytwin.R;

import java.util.ArrayList;

import widered.PermissionUtil.PermissionUtils;
import widered.supportlibrary.WideredActivity;
import widered.wideredlib.WRCommon;

public class MainActivity extends WideredActivity implements OnClickListener {

    /**
     * Helper tied to this activity; it supplies the screen size, starts the gallery and camera
     * pickers, returns the camera output URI and runs the settings-dialog actions.
     */
    private WRCommon wrCommon;
    int[] size;
    MyApp myApp;

    ImageButton btnPhotos, btnCamera, btnCollage, btnSetting;
    /**
     * These request codes must stay distinct, because onActivityResult picks its branch by
     * comparing the returned code against each of them.
     */
    private final int
            PICK_GALLERY = 110,
            PICK_CAMERA = 120,
            REQUEST_CODE_PICKER = 2000;
    CTextView tvMy, tvMy_S, tvTwins, tvTwins_S;
    AutoResizeTextView tvDivider, tvDivider_S;
    /**
     * Holds the last collage selection, so the next picker launch receives it back as
     * "selectedImages" and opens with those images already chosen.
     */
    private ArrayList<Image> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        wrCommon = new WRCommon(this);
        myApp = (MyApp) getApplication();
        // The interstitial is only created and requested here; showing it is left to
        // MyApp.showInterstitial.
        myApp.initInterstitial();
        myApp.requestNewInterstitial();
        tvMy = findViewById(R.id.tvmy);
        tvMy_S = findViewById(R.id.tvmy_s);
        tvTwins = findViewById(R.id.tvtwins);
        tvTwins_S = findViewById(R.id.tvtwins_s);
        tvDivider = findViewById(R.id.tvdivider);
        tvDivider_S = findViewById(R.id.tvdivider_s);
        btnPhotos = findViewById(R.id.btn_photos);
        btnCamera = findViewById(R.id.btn_camera);
        btnCollage = findViewById(R.id.btn_collage);
        btnSetting = findViewById(R.id.btn_setting);
        btnPhotos.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnCollage.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        // Only settingDialog reads this, where the first element sets the dialog width.
        size = wrCommon.getScreenSizeInPixels();
        // Fonts and the fading reflection shader need the laid-out view height
        tvMy.post(new Runnable() {
            @Override
            public void run() {
                Typeface myTF = Typeface.createFromAsset(getAssets(), "BROADW.TTF");
                Typeface twinsTF = Typeface.createFromAsset(getAssets(), "GIL.TTF");
                // The gradient runs from white at the top to transparent at two thirds of the view
                // height, using integer division; for a 90 px view it ends at 90 - 30 = 60 px, and
                // CLAMP keeps everything below that fully transparent.
                Shader textShader = new LinearGradient(0, 0, 0, tvMy.getHeight() - (tvMy.getHeight() / 3), new int[]{
                        Color.WHITE, Color.TRANSPARENT}, new float[]{
                        0, 1}, Shader.TileMode.CLAMP);
                tvMy.setTypeface(myTF);
                // descent() is positive, so a negative bottom padding trims the space below the
                // baseline and lets the shaded copy sit directly under the text.
                tvMy.setPadding(0, 0, 0, (int) -tvMy.getPaint().descent());

                tvMy_S.setTypeface(myTF);
                tvMy_S.setPadding(0, 0, 0, (int) -tvMy_S.getPaint().descent());
                // The same shader instance is shared by all three "_S" views, so all of them fade
                // over the height measured on tvMy.
                tvMy_S.getPaint().setShader(textShader);

                tvTwins.setTypeface(twinsTF);
                tvTwins.setPadding(0, 0, 0, (int) -tvTwins.getPaint().descent());

                tvTwins_S.setTypeface(twinsTF);
                tvTwins_S.setPadding(0, 0, 0, (int) -tvTwins_S.getPaint().descent());
                tvTwins_S.getPaint().setShader(textShader);

                tvDivider.setPadding(0, 0, 0, (int) -tvDivider.getPaint().descent());
                tvDivider_S.setPadding(0, 0, 0, (int) -tvDivider.getPaint().descent());
                tvDivider_S.getPaint().setShader(textShader);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back press does not leave directly; the activity finishes only when the user confirms
        // with Yes, while No or a cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(getResources().getString(R.string.Dialogmain))
                .setTitle(R.string.Alert)
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.Yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.No),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume because the banner view is shared, and another screen may have
        // moved it into its own layout in the meantime.
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the application-wide banner, so the next loadAd call builds and requests a
        // fresh one.
        if (myApp != null) {
            myApp.destroy();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_photos:
                // The gallery picker is opened only from the result callback, and only when the
                // returned code matches the 9 passed here and the permission was granted; a denial
                // does nothing.
                PermissionUtils.requestPermission(MainActivity.this, 9, new PermissionUtils.OnRequestedPermissionListener() {
                    @Override
                    public void onPermissionResult(int requestCode, boolean granted) {
                        if ((requestCode == 9) && (granted)) {
                            // permission was granted
                            wrCommon.getImageFromGallery(PICK_GALLERY);
                        }
                    }
                });
                break;
            case R.id.btn_camera:
                // No permission request is made on this path; the capture is started at once with
                // PICK_CAMERA as its request code.
                wrCommon.getImageFromCamera(PICK_CAMERA);
                break;
            case R.id.btn_collage:
                startImagePicker();
                break;
            case R.id.btn_setting:
                settingDialog();
                break;
            default:
                break;
        }
    }

    public void startImagePicker() {

        // The extras configure the picker: folder view, the mode value 2, a limit of 9, no camera
        // tile, the current selection, and strings for the titles and image directory.
        Intent intent = new Intent(MainActivity.this, ImagePickerActivity.class);
        intent.putExtra("folderMode", true);
        intent.putExtra("mode", 2);
        intent.putExtra("limit", 9);
        intent.putExtra("showCamera", false);
        intent.putExtra("selectedImages", images);
        intent.putExtra("folderTitle", getString(R.string.album));
        intent.putExtra("imageTitle", getString(R.string.tap_to_select_images));
        intent.putExtra("imageDirectory", getString(R.string.camera));
        startActivityForResult(intent, REQUEST_CODE_PICKER);
    }

    public void settingDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings);
        LinearLayout RateApp = dialog.findViewById(R.id.tvRate);
        RateApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                wrCommon.RateThisApp();
                dialog.cancel();
            }
        });
        LinearLayout MoreApp = dialog.findViewById(R.id.tvMore);
        MoreApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                wrCommon.MoreApps("Sample Studio");
                dialog.cancel();
            }
        });
        LinearLayout LikeUS = dialog.findViewById(R.id.tvLikeFb);
        LikeUS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                wrCommon.LikeUsOnFacebook("Sample-Studio-000000000000000");
                dialog.cancel();
            }
        });
        ImageView back = dialog.findViewById(R.id.ivback);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        // Copies the dialog window's current attributes when a window exists, then overrides only
        // the width and height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            lp.copyFrom(dialog.getWindow().getAttributes());
        }
        // The width is three quarters of the first screen-size value; with 1080 px that gives 1080
        // - 270 = 810 px.
        lp.width = size[0] - (size[0] / 4);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // The background and size are applied only after show(), on the window the dialog is now
        // displaying.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);
    }

    void loadAd() {
        // The lookup happens on each call, so the banner is always placed in the layout of the
        // activity that is currently resumed.
        final LinearLayout adLayout = findViewById(R.id.adLayout);
        // If no banner has loaded yet, a request is started; once one has loaded, the existing
        // view is moved straight into this layout.
        if (!myApp.isAdLoaded) {
            myApp.loadAd();
        } else {
            myApp.setAdToLayout(adLayout);
        }
        // This replaces any listener an earlier screen registered, because MyApp keeps only one;
        // after a later load the banner is attached here.
        myApp.setOnAdLoadedListener(new MyApp.AdLoadedListener() {
            @Override
            public void onAdLoaded(boolean isSuccess) {
                myApp.setAdToLayout(adLayout);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            Uri selectedImage;
            switch (requestCode) {
                case PICK_GALLERY:
                    selectedImage = data.getData();
                    Intent in = new Intent(MainActivity.this, EditorActivity.class);
                    in.putExtra("IMAGEURI", "" + selectedImage.toString());
                    startActivity(in);
                    break;
                case PICK_CAMERA:
                    // The camera result is read from the URI that wrCommon prepared for the
                    // capture, not from the returned intent.
                    selectedImage = wrCommon.getContentUriForCamera();
                    Intent intent = new Intent(MainActivity.this, EditorActivity.class);
                    intent.putExtra("IMAGEURI", "" + selectedImage.toString());
                    startActivity(intent);
                    break;
                case REQUEST_CODE_PICKER:
                    if (data != null) {
                        // Replaces the stored selection with the picker's result, then collects
                        // each image path in order for ActivityCollage.
                        images = data.getParcelableArrayListExtra("selectedImages");
                        ArrayList<String> ImagePaths = new ArrayList<>();
                        for (int i = 0, l = images.size(); i < l; i++) {
                            ImagePaths.add(images.get(i).getPath());
                        }
                        startActivity(new Intent(getApplicationContext(), ActivityCollage.class).putExtra("ImagePaths", ImagePaths));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
