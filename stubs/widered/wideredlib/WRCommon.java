package widered.wideredlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replacement for the widered utility library (not served): screen size, gallery and camera
 * pickers, saving to the public Pictures folder and the store and Facebook links.
 */
public class WRCommon {

    private final Activity activity;
    private Uri cameraUri;

    public WRCommon(Activity activity) {
        this.activity = activity;
    }

    /** Returns {width, height} of the default display in pixels. */
    public int[] getScreenSizeInPixels() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public void getImageFromGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The camera app writes into a new, empty file in external storage; its Uri is kept for
     * getContentUriForCamera. File Uris are allowed up to target SDK 23.
     */
    public void getImageFromCamera(int requestCode) {
        File file = new File(Environment.getExternalStorageDirectory(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cameraUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file of the last getImageFromCamera, or null before any. */
    public Uri getContentUriForCamera() {
        return cameraUri;
    }

    /**
     * Writes a PNG to Pictures/&lt;app label&gt;/&lt;label&gt;-&lt;time&gt;.png and asks the media
     * scanner to index it.
     */
    public void saveBitmapToGallery(Bitmap bitmap) {
        String label = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), label);
        dir.mkdirs();
        File file = new File(dir, label + "-" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
    }

    public void RateThisApp() {
        view("market://details?id=" + activity.getPackageName());
    }

    public void MoreApps(String developer) {
        view("market://search?q=pub:" + developer);
    }

    public void LikeUsOnFacebook(String page) {
        view("https://www.facebook.com/" + page);
    }

    /** Opens the address with ACTION_VIEW; nothing happens when no app can open it. */
    private void view(String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
