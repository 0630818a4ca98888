package com.garsatix.imagepicker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsatix.imagepicker.adapter.FolderAdapter;
import com.garsatix.imagepicker.adapter.ImageAdapter;
import com.garsatix.imagepicker.model.Folder;
import com.garsatix.imagepicker.model.Image;
import com.garsatix.mytwin.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import widered.PermissionUtil.PermissionUtils;
import widered.supportlibrary.WideredActivity;

/**
 * Picks several images for the collage: a list of the media store's folders, then a folder's grid
 * where a tap checks or unchecks an image. Done returns the checked images in the order they were
 * checked. Only what the home screen asks for is done: folder mode, multiple choice, no camera.
 */
public class ImagePickerActivity extends WideredActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int REQUEST_STORAGE = 3000;

    private TextView title;
    private GridView grid;
    private ArrayList<Folder> folders = new ArrayList<>();
    /** The open folder, or null while the folder list shows. */
    private Folder folder;
    /** Checked images in check order; it starts with the picks the caller sends back in. */
    private ArrayList<Image> selected;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_activity);
        title = findViewById(R.id.imagepicker_title);
        grid = findViewById(R.id.imagepicker_grid);
        grid.setOnItemClickListener(this);
        findViewById(R.id.imagepicker_back).setOnClickListener(this);
        findViewById(R.id.imagepicker_done).setOnClickListener(this);
        limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);
        selected = getIntent().getParcelableArrayListExtra("selectedImages");
        PermissionUtils.requestPermission(this, REQUEST_STORAGE, new PermissionUtils.OnRequestedPermissionListener() {
            @Override
            public void onPermissionResult(int requestCode, boolean granted) {
                if (granted) {
                    loadFolders();
                    showFolders();
                } else {
                    // Nothing can be shown without the storage permission: leave cancelled.
                    finish();
                }
            }
        });
    }

    /** Groups the media store's images by folder name, folders in the order their newest image comes. */
    private void loadFolders() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        LinkedHashMap<String, Folder> byName = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(3);
            Folder f = byName.get(name);
            if (f == null) {
                f = new Folder(name);
                byName.put(name, f);
            }
            f.images.add(new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        folders = new ArrayList<>(byName.values());
    }

    private void showFolders() {
        folder = null;
        title.setText(getIntent().getStringExtra("folderTitle"));
        grid.setNumColumns(2);
        grid.setAdapter(new FolderAdapter(this, folders));
    }

    private void showImages(Folder f) {
        folder = f;
        title.setText(getIntent().getStringExtra("imageTitle"));
        grid.setNumColumns(3);
        grid.setAdapter(new ImageAdapter(this, f.images, selected));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (folder == null) {
            showImages(folders.get(position));
            return;
        }
        Image image = folder.images.get(position);
        if (selected.contains(image)) {
            selected.remove(image);
        } else if (selected.size() < limit) {
            selected.add(image);
        } else {
            Toast.makeText(this, getString(R.string.imagepicker_limit, limit), Toast.LENGTH_SHORT).show();
            return;
        }
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imagepicker_back) {
            onBackPressed();
        } else {
            // Done. With nothing checked the result stays cancelled.
            if (!selected.isEmpty()) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", selected));
            }
            finish();
        }
    }

    /** Back from a folder's images returns to the folders; from the folders it leaves cancelled. */
    @Override
    public void onBackPressed() {
        if (folder != null) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }
}
