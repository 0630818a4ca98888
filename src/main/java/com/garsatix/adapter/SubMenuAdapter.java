/*
 * Adapts a list of two-string entries for a scrolling menu. An entry whose first string contains
 * "text_fonts" is drawn as text in the typeface loaded from that asset path. Any other entry is
 * drawn as an image. For image entries whose two strings are equal, the selected row gets a marker
 * overlay chosen by the sticker and grid flags. For entries with two different strings, the
 * selected row loads the first path and other rows load the second. setSelection changes the
 * selected index and redraws. getItem returns null and getItemId returns 0, so callers work from
 * positions only.
 */
package com.garsatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garsatix.mytwin.R;

import java.util.List;

public class SubMenuAdapter extends BaseAdapter {
    private List<String[]> items;
    private LayoutInflater inflater;
    Activity context;
    /**
     * Selected row index; it starts at 0 in the constructor and is changed through setSelection.
     */
    public int selected;
    String path;
    /**
     * sticker decides whether a selected equal-pair row gets its marker; grid changes the marker
     * used for row 0.
     */
    boolean sticker = true;
    boolean grid = false;


    public SubMenuAdapter(Activity context, List<String[]> items) {
        this.context = context;
        this.items = items;
        selected = 0;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Redraws every row so both the marker and the selected/unselected image variant follow the
     * new index.
     */
    public void setSelection(int sel) {
        selected = sel;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();

    }

    @Override
    public Object getItem(int item) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            // Inflated without a parent, so no layout params come from the XML root and they are
            // assigned explicitly below.
            rowView = inflater.inflate(R.layout.custom_data_view, null);
            // configure view holder
            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.image = rowView.findViewById(R.id.itmimg);
            viewHolder.imageSel = rowView
                    .findViewById(R.id.itmimgsel);
            viewHolder.tv = rowView.findViewById(R.id.itmtxt);
            rowView.setTag(viewHolder);
            // Size is set only when a row is first inflated; recycled rows keep it. For example, a
            // parent height of 100 gives an 85×85 row with 15 px margins on each side.
            final int height = parent.getHeight();
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    height - 15, height - 15);
            params.leftMargin = 15;
            params.rightMargin = 15;
            params.gravity = Gravity.CENTER;
            rowView.setLayoutParams(params);
        }


        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // Only the first string is checked for font entries, and it doubles as the asset path for
        // Typeface.createFromAsset.
        if (items.get(position)[0].contains("text_fonts")) {

            holder.image.setVisibility(View.GONE);
            holder.tv.setVisibility(View.VISIBLE);
            Typeface tf = Typeface.createFromAsset(context.getAssets(), items.get(position)[0]);
            holder.tv.setTypeface(tf);
            holder.tv.setTag(items.get(position)[0]);

        } else {

            holder.image.setVisibility(View.VISIBLE);
            holder.tv.setVisibility(View.GONE);
            String path;
            // An equal pair means the item has a single image, so selection is shown by the
            // overlay instead of by swapping images.
            if (items.get(position)[0].equals(items.get(position)[1])) {
                path = items.get(position)[1];
                if (selected == position) {
                    if (sticker) {
                        // Row 0 uses a_1 unless grid is on, in which case it gets the same
                        // frame_selected_icon as the other rows.
                        if (position == 0) {
                            if (!grid) {
                                holder.imageSel.setImageResource(R.drawable.a_1);
                            } else {
                                holder.imageSel.setImageResource(R.drawable.frame_selected_icon);
                            }

                        } else
                            holder.imageSel
                                    .setImageResource(R.drawable.frame_selected_icon);
                        holder.imageSel.setVisibility(View.VISIBLE);
                    }
                } else
                    holder.imageSel.setVisibility(View.GONE);
            } else {
                // For distinct pairs the first string is the selected image and the second is the
                // normal one, e.g. {"s.png","n.png"} loads s.png only at the selected index.
                if (selected == position) {
                    path = items.get(position)[0];
                } else {
                    path = items.get(position)[1];
                }
            }

            Log.e("Shape Path", "" + path);
            // Clears the recycled row's previous bitmap so it does not show while the new path
            // loads.
            holder.image.setImageBitmap(null);
            // Every loading callback is empty, so load failures are not handled here.
            ImageLoader.getInstance().displayImage(path, holder.image, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            // Tags the image with the entry's first string, the same value that font rows put on
            // their TextView.
            holder.image.setTag(items.get(position)[0]);
        }
        return rowView;
    }

    static class ViewHolder {
        public ImageView image, imageSel;
        public TextView tv;
    }

    public void sticker(boolean flag) {
        sticker = flag;
    }

    public void grid(boolean flag) {
        grid = flag;
    }


    public String getPath() {
        return items.get(0)[0].substring(0, items.get(0)[0].lastIndexOf("/")) + "/";
    }


    /**
     * Unlike the other adapters, no loading placeholder is set; images are cached, downsampled by
     * powers of two and decoded at ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
}
