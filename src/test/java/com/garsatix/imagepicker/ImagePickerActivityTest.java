/*
 * Drives the collage picker end to end under Robolectric. A content provider registered under the
 * media store authority serves rows built by setUp, and each row points at an 8x8 PNG written to a
 * temporary folder. Each test clicks the home screen's collage button, builds the picker from the
 * intent that click started, taps grid positions, and hands the picker's result back to the home
 * screen. It then checks the extras of whatever the home screen starts next. openPicker must run
 * before returnToHome, because it stores the intent that the result is delivered against.
 */
package com.garsatix.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garsatix.ActivityCollage;
import com.garsatix.MainActivity;
import com.garsatix.imagepicker.activity.ImagePickerActivity;
import com.garsatix.imagepicker.model.Image;
import com.garsatix.mytwin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage picker as the home screen drives it, over a media store of PNG files made for the
 * run: folder "Camera" with 10 images and "Download" with 2, listed interleaved, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /** The media store: answers every query with the rows in the asked column order. */
    public static class Media extends ContentProvider {
        /**
         * Gives the order of the values in each row array. query finds every asked column here
         * with indexOf, so a projection naming any other column gets index -1 and fails.
         */
        static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection, args and sort are ignored, so rows come back in the order setUp added
            // them: ids 0, 10, 1, 11, then 2 to 9.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /** The scan that a camera intent's file Uri asks for answers with that same Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Recreated for each test and deleted after it, so every test writes its own PNG files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Paths in the order they were added; these are the expected values for grid contents and
     * result extras.
     */
    private final List<String> camera = new ArrayList<>();
    private final List<String> download = new ArrayList<>();
    private MainActivity home;
    private Intent pickerIntent;

    @Before
    public void setUp() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY routes the app's media queries to this provider.
        // This must happen before the home screen is built.
        Media media = Robolectric.buildContentProvider(Media.class).create(info).get();
        // Download's ids 10 and 11 are added right after Camera's ids 0 and 1, which gives the
        // interleaved order.
        for (int i = 0; i < 10; i++) {
            camera.add(addImage(media, "Camera", i));
            if (i < 2) {
                download.add(addImage(media, "Download", 10 + i));
            }
        }
        // Granted before the home screen is created, so permission checks made during its setup
        // already see both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-looper tasks posted with delays of up to one second during setup, before any
        // test clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        // The ImageLoader singleton outlives each activity; destroying it lets the next test
        // configure it afresh.
        ImageLoader.getInstance().destroy();
    }

    private String addImage(Media media, String folder, int id) throws Exception {
        File dir = new File(tmp.getRoot(), folder);
        dir.mkdirs();
        File file = new File(dir, "img" + id + ".png");
        BufferedImage picture = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Gives each file a distinct first pixel, e.g. id 3 gives 0xFF0003, so no two files have
        // the same content.
        picture.setRGB(0, 0, 0xFF0000 + id);
        ImageIO.write(picture, "png", file);
        // Values follow COLUMNS: id as text, file name, full path, folder name.
        media.rows.add(new String[]{"" + id, file.getName(), file.getPath(), folder});
        return file.getPath();
    }

    /** Collage on the home screen, then the picker built from the intent it started, as if sent across. */
    private ImagePickerActivity openPicker() {
        home.findViewById(R.id.btn_collage).performClick();
        // getNextStartedActivity removes the intent from the queue. It is kept so returnToHome can
        // deliver the result as the answer to that exact request.
        pickerIntent = shadowOf(home).getNextStartedActivity();
        // The parcelled copy means the picker sees only what survives a real round trip between
        // activities.
        return Robolectric.buildActivity(ImagePickerActivity.class, parcelled(pickerIntent)).setup().get();
    }

    /** Hands the finished picker's result to the home screen; returns what the home screen starts. */
    private Intent returnToHome(ImagePickerActivity picker) {
        // Precondition: the picker has already finished, through done or back.
        assertTrue(picker.isFinishing());
        Intent data = shadowOf(picker).getResultIntent();
        // A missing result intent stays null instead of being parcelled.
        shadowOf(home).receiveResult(pickerIntent, shadowOf(picker).getResultCode(),
                data == null ? null : parcelled(data));
        // Null when the home screen starts nothing in answer to the result.
        return shadowOf(home).getNextStartedActivity();
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel just wrote.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static GridView grid(Activity picker) {
        return (GridView) picker.findViewById(R.id.imagepicker_grid);
    }

    private static String title(Activity picker) {
        return ((TextView) picker.findViewById(R.id.imagepicker_title)).getText().toString();
    }

    private static void tap(Activity picker, int... positions) {
        for (int position : positions) {
            // No view is passed; the position doubles as the item id.
            grid(picker).performItemClick(null, position, position);
        }
    }

    private static void done(Activity picker) {
        picker.findViewById(R.id.imagepicker_done).performClick();
    }

    private static List<String> paths(GridView grid) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            paths.add(((Image) grid.getAdapter().getItem(i)).getPath());
        }
        return paths;
    }

    private static boolean checked(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh tile, so its check mark reflects the
        // current selection.
        View tile = grid.getAdapter().getView(position, null, grid);
        return tile.findViewById(R.id.imagepicker_check).getVisibility() == View.VISIBLE;
    }

    @Test
    public void foldersThenAFoldersImagesAndBackToTheFolders() {
        ImagePickerActivity picker = openPicker();
        GridView grid = grid(picker);
        // The picker opens on the folder list, two entries, with Download at position 1.
        assertEquals(home.getString(R.string.album), title(picker));
        assertEquals(2, grid.getAdapter().getCount());
        TextView name = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.imagepicker_name);
        assertEquals("Download", name.getText().toString());

        tap(picker, 1);
        assertEquals(home.getString(R.string.tap_to_select_images), title(picker));
        assertEquals(download, paths(grid));

        // Back from a folder's images returns to the folder list without finishing the picker.
        picker.findViewById(R.id.imagepicker_back).performClick();
        assertFalse(picker.isFinishing());
        assertEquals(home.getString(R.string.album), title(picker));
        tap(picker, 0);
        assertEquals(camera, paths(grid));
    }

    @Test
    public void threeCheckedAndDoneOpenTheCollageWithThemInCheckOrder() {
        ImagePickerActivity picker = openPicker();
        // Opens the Camera folder, whose grid positions match the indexes of the camera list.
        tap(picker, 0);
        tap(picker, 4, 0, 7);
        done(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent collage = returnToHome(picker);
        assertEquals(ActivityCollage.class.getName(), collage.getComponent().getClassName());
        // The paths come in the order they were checked (4, 0, 7), not in grid order.
        assertEquals(Arrays.asList(camera.get(4), camera.get(0), camera.get(7)),
                collage.getStringArrayListExtra("ImagePaths"));
    }

    @Test
    public void aTenthCheckIsRefusedWithLimitNine() {
        ImagePickerActivity picker = openPicker();
        tap(picker, 0);
        // Ten taps at positions 0 to 9: the first nine are accepted and the tenth is refused with
        // the limit message.
        tap(picker, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals(picker.getString(R.string.imagepicker_limit, 9), ShadowToast.getTextOfLatestToast());
        assertFalse(checked(grid(picker), 9));
        done(picker);
        assertEquals(camera.subList(0, 9), returnToHome(picker).getStringArrayListExtra("ImagePaths"));
    }

    @Test
    public void reopeningShowsTheEarlierPicksCheckedAndTheyCanBeUnchecked() {
        ImagePickerActivity picker = openPicker();
        tap(picker, 0);
        tap(picker, 4, 7);
        done(picker);
        returnToHome(picker);

        // A second picker built from the home screen's next intent; the earlier picks must reach
        // it through that intent.
        picker = openPicker();
        tap(picker, 0);
        for (int i = 0; i < camera.size(); i++) {
            assertEquals(i == 4 || i == 7, checked(grid(picker), i));
        }
        // Tapping an already checked image unchecks it, leaving only camera image 7.
        tap(picker, 4);
        done(picker);
        assertEquals(Arrays.asList(camera.get(7)), returnToHome(picker).getStringArrayListExtra("ImagePaths"));
    }

    @Test
    public void doneWithNothingCheckedOrBackFromTheFoldersOpensNothing() {
        ImagePickerActivity picker = openPicker();
        tap(picker, 0);
        // Done with no checks gives RESULT_CANCELED, and the home screen then starts nothing.
        done(picker);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(returnToHome(picker));

        picker = openPicker();
        picker.findViewById(R.id.imagepicker_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(returnToHome(picker));
    }
}
