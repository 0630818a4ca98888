/*
 * Lists pattern thumbnails from the fixed assets folder 3Deffect/pattern/ and highlights one of
 * them as selected. Item views are made square to the parent's height. Binding loads each image
 * and toggles the highlight against the stored index. A tap calls the listener, stores the tapped
 * position and rebinds all items, so the listener has to be set before the first tap.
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

public class AdapterCollagePattern extends RecyclerView.Adapter<AdapterCollagePattern.MyViewHolder> {
	private OnItemSelectListener onItemSelectListener;
	private Activity context;
	private List<String> listCollage;
	/**
	 * Selected index; it starts at 0, so the first pattern is highlighted until another one is
	 * tapped.
	 */
	private int position = 0;

	public AdapterCollagePattern(Activity context, List<String> listCollage) {
		this.context = context;
		this.listCollage = listCollage;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_collage, parent, false);
		// Square side taken from the parent height at creation time; it is 0 if the parent has not
		// been measured yet.
		int height = parent.getHeight();
		Log.e(context.getLocalClassName(), "height: " + height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
		itemView.setLayoutParams(params);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		ImageLoader.getInstance().displayImage("assets://3Deffect/pattern/" + listCollage.get(position), holder.imageView, options);
		// this.position is the stored selection, not the index being bound.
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
					// After the listener returns, the new index is stored and all rows are rebound
					// so that only this one keeps its highlight.
					position = getAdapterPosition();
					notifyDataSetChanged();
					break;
			}

		}

	}

	public interface OnItemSelectListener {
		void onItemSelect(int position);
	}

	/**
	 * Same caching, placeholder and ARGB_8888 decoding as the collage list.
	 */
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.ic_loading)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();

}
