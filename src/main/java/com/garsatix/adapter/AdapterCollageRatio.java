/*
 * Shows ratio option images as square items and highlights the chosen one. Unlike the collage
 * adapters, each list entry is passed to the image loader unchanged as a full URI, and the
 * loader's default display options are used. A tap reports the position through
 * OnRatioSelectListener, stores it and rebinds every item. The listener has to be registered
 * before the first tap.
 */
package com.garsatix.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsatix.mytwin.R;

import java.util.List;

public class AdapterCollageRatio extends RecyclerView.Adapter<AdapterCollageRatio.MyViewHolder> {
    private OnRatioSelectListener onRatioSelectListener;
    private Activity context;
    private List<String> listRatio;
    /**
     * Highlighted index; initially 0, so the first ratio starts out selected.
     */
    private int position = 0;

    public AdapterCollageRatio(Activity context, List<String> listRatio) {
        this.context = context;
        this.listRatio = listRatio;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_collage, parent, false);
        // The item side equals the parent's height, so items stay square whatever the strip's
        // height is.
        int height = parent.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
        itemView.setLayoutParams(params);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // No DisplayImageOptions are passed here, so the loader's configured defaults apply and no
        // loading placeholder is set by this class.
        ImageLoader.getInstance().displayImage(listRatio.get(position), holder.imageView);
        // Compares against the stored selection field, which the parameter shadows.
        if (this.position == position) {
            holder.ivBackground.setVisibility(View.VISIBLE);
        } else {
            holder.ivBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return listRatio.size();
    }


    public void setOnRatioSelectListener(OnRatioSelectListener onRatioSelectListener) {
        this.onRatioSelectListener = onRatioSelectListener;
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
                    onRatioSelectListener.onRatioSelect(getAdapterPosition());
                    // The stored selection changes only after the listener has been told of the
                    // tap.
                    position = getAdapterPosition();
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnRatioSelectListener {
        void onRatioSelect(int position);
    }
}
