/*
 * Shows square collage thumbnails loaded from the assets folder Collages/<folderName>/ and keeps
 * one of them highlighted as the selection. Each item view is sized when it is created, and
 * binding loads the thumbnail and shows or hides the highlight by comparing against the stored
 * selected index. A tap on a thumbnail reports its position to the listener, records it as the new
 * selection, then rebinds every item. setOnItemSelectListener must be called before any tap
 * reaches onClick, because onClick calls the listener directly.
 */
package com.garsatix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsatix.mytwin.R;

import java.util.List;

public class AdapterCollage extends RecyclerView.Adapter<AdapterCollage.MyViewHolder> {
    private OnItemSelectListener onItemSelectListener;
    private Activity context;
    private List<String> listCollage;
    private String folderName;
    /**
     * Index of the highlighted item; it starts at 0, so the first thumbnail shows as selected
     * before any tap.
     */
    private int position = 0;

    public AdapterCollage(Activity context, List<String> listCollage, String folderName) {
        this.context = context;
        this.listCollage = listCollage;
        this.folderName = folderName;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_collage, parent, false);
        // Each item becomes a square whose side is the RecyclerView's current height; before the
        // parent has been laid out this is 0.
        int height = parent.getHeight();
        Log.e(context.getLocalClassName(), "height: " + height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
        itemView.setLayoutParams(params);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ImageLoader.getInstance().displayImage("assets://Collages/" + folderName + "/" + listCollage.get(position), holder.imageView, options);
        // The parameter shadows the field, so this.position is needed to compare against the
        // stored selection.
        if (this.position == position) {
            holder.ivBackground.setVisibility(View.VISIBLE);
        } else {
            holder.ivBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return listCollage.size();
    }


    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView, ivBackground;
        RelativeLayout rlParent;

        MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            ivBackground = view.findViewById(R.id.ivBackground);
            rlParent = view.findViewById(R.id.rlParent);

            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView:
                    onItemSelectListener.onItemSelect(getAdapterPosition());
                    // The selection is recorded after the listener runs; rebinding every item
                    // clears the old highlight and shows the new one in a single pass.
                    position = getAdapterPosition();
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    /**
     * Shared by every bind: caches thumbnails in memory and on disk, shows ic_loading while an
     * image loads, and decodes at ARGB_8888.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.ic_loading)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
}
