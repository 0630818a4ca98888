/*
 * Fills one folder's grid with image tiles and shows a check mark on each tile whose image is in
 * the selection list. The list belongs to the caller, so after a tap changes it, calling
 * notifyDataSetChanged is enough to bring every mark up to date.
 */
package com.garsatix.imagepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garsatix.imagepicker.model.Image;
import com.garsatix.mytwin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Image tiles of one folder. A tile whose image is in the shared selection list shows the check
 * mark over it.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final List<Image> images;
    /**
     * The same list the picker adds to and removes from; this adapter only reads it.
     */
    private final List<Image> selected;

    public ImageAdapter(Context context, List<Image> images, List<Image> selected) {
        this.context = context;
        this.images = images;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Image getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.imagepicker_item_image, parent, false);
        }
        Image image = images.get(position);
        // contains goes through Image.equals, which compares paths, so a pick sent back in as a
        // separate object still shows its mark. Visibility is set both ways because a reused tile
        // may still carry the last image's mark.
        convertView.findViewById(R.id.imagepicker_check)
                .setVisibility(selected.contains(image) ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().displayImage("file://" + image.getPath(),
                (ImageView) convertView.findViewById(R.id.imagepicker_thumb));
        return convertView;
    }
}
