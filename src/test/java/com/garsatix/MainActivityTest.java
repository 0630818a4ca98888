/*
 * Drives MainActivity under Robolectric. start builds the activity and runs a second of
 * main-looper time, then tests click buttons and read the activities started and the dialogs
 * shown. Results are fed back with receiveResult against the intent the activity itself started,
 * so its result handling sees the matching request. backAsksBeforeLeaving is static and takes any
 * Activity, so another screen's test can run the same check.
 */
package com.garsatix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.LinearLayout;

import com.garsatix.customviews.CTextView;
import com.garsatix.imagepicker.ImagePickerActivityTest;
import com.garsatix.mytwin.R;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs: start, Photos, Camera, the settings dialog, Back and the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is paused, so one second of looper time lets work posted during start run
        // before tests read the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @After
    public void tearDown() {
        // MyApp initialises ImageLoader for every test, so the singleton is torn down here.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void startShowsTitleInAssetFontsWithReflectionAndTheBanner() {
        MainActivity activity = start();
        assertTrue(ImageLoader.getInstance().isInited());
        CTextView my = activity.findViewById(R.id.tvmy);
        CTextView myReflection = activity.findViewById(R.id.tvmy_s);
        // The title uses an asset font, not the default. Only the reflection copy is painted
        // through a shader.
        assertNotSame(Typeface.DEFAULT, my.getTypeface());
        assertNull(my.getPaint().getShader());
        assertNotNull(myReflection.getPaint().getShader());
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void photosOpensTheGalleryOnlyWithPermissionThenTheEditor() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_photos).performClick();
        // Without granted permissions, Photos asks for them first; Robolectric records the request
        // as a started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Feeding back a denial of both permissions must start nothing.
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once permissions are granted, Photos goes straight to the gallery.
        activity.findViewById(R.id.btn_photos).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertNotNull(gallery);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(gallery, MainActivity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The picked URI reaches the editor as a string under IMAGEURI.
        assertEquals(picked.toString(), editor.getStringExtra("IMAGEURI"));
    }

    @Test
    public void cameraWritesToTheChosenFileThatThenOpensInTheEditor() {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // The Media provider is registered under the MediaStore authority before start, so the
        // camera flow's MediaStore calls are answered.
        Robolectric.buildContentProvider(ImagePickerActivityTest.Media.class).create(media);
        MainActivity activity = start();
        activity.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file already exists before the camera returns.
        assertTrue(new File(output.getPath()).exists());
        shadowOf(activity).receiveResult(camera, MainActivity.RESULT_OK, null);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(output.toString(), editor.getStringExtra("IMAGEURI"));

        // A cancelled capture starts nothing.
        shadowOf(activity).receiveResult(camera, MainActivity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsLinksSendTheirIntentsAndBackCloses() {
        MainActivity activity = start();
        String[] expected = {"market://details?id=" + activity.getPackageName(), "market://search?q=pub:Sample Studio",
                "https://www.facebook.com/Sample-Studio-000000000000000"};
        int[] rows = {R.id.tvRate, R.id.tvMore, R.id.tvLikeFb};
        for (int i = 0; i < rows.length; i++) {
            // Each row closes the dialog, so it is reopened on every pass.
            activity.findViewById(R.id.btn_setting).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(rows[i]).performClick();
            assertFalse(dialog.isShowing());
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(expected[i], sent.getData().toString());
        }
        activity.findViewById(R.id.btn_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The back icon closes the dialog and starts nothing.
        dialog.findViewById(R.id.ivback).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeaving() {
        backAsksBeforeLeaving(start());
    }

    /** Back asks first: No stays, Yes leaves. The collage maker asks the same way. */
    static void backAsksBeforeLeaving(Activity activity) {
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal and button handlers before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
