/*
 * Builds the folder grid's tiles: each shows a folder's name and a thumbnail of its first image,
 * loaded through the shared ImageLoader. The adapter holds the caller's list rather than a copy,
 * and reuses tiles passed in as convertView.
 */
package com.garsatix.imagepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsatix.imagepicker.model.Folder;
import com.garsatix.mytwin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Folder tiles of the picker: each folder's first (newest) image with the folder's name.
 */
public class FolderAdapter extends BaseAdapter {

    private final Context context;
    private final List<Folder> folders;

    public FolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Folder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused tile still holds the last folder's name and thumb, so both are set again for
        // every position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.imagepicker_item_folder, parent, false);
        }
        Folder folder = folders.get(position);
        ((TextView) convertView.findViewById(R.id.imagepicker_name)).setText(folder.name);
        ImageLoader.getInstance().displayImage("file://" + folder.images.get(0).getPath(),
                (ImageView) convertView.findViewById(R.id.imagepicker_thumb));
        return convertView;
    }
}
