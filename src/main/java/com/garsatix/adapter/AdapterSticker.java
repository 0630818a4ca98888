/*
 * Shows stickers as square image items, loading each Sticker's image path with memory-saving
 * decode options. The parent's height is captured when a view holder is created and applied to the
 * item on every bind. A tap on an image reports the bound position through MyOnClickListener,
 * which must be set with setOnMyClickListner first. Whether the background layer is shown is fixed
 * for the adapter's lifetime by the constructor flag.
 */
package com.garsatix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.garsatix.mytwin.R;

import java.util.List;

public class AdapterSticker extends RecyclerView.Adapter<AdapterSticker.MyViewHolder> {

	private List<Sticker> listSticker;
	Activity context;
	/**
	 * Last parent height seen in onCreateViewHolder; onBindViewHolder uses it to size the item.
	 */
	int height = 0;
	private boolean flagShowBg;


	private MyOnClickListener mOnClickListener;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView ivImage;
		public LinearLayout ll_bg;
		public RelativeLayout rl_item;

		public MyViewHolder(View view) {
			super(view);
			ll_bg = view.findViewById(R.id.ll_bg);
			rl_item = view.findViewById(R.id.rl_item);
			ivImage = view.findViewById(R.id.ivImage);
		}
	}


	public AdapterSticker(Activity context, List<Sticker> listSticker, boolean flagShowBg) {
		this.context = context;
		this.listSticker = listSticker;
		this.flagShowBg = flagShowBg;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context)
				.inflate(R.layout.custom_data_view_1, parent, false);

		// Overwritten each time a holder is created, so every bind uses the most recently captured
		// height.
		height = parent.getHeight();

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {

		Sticker mSticker = listSticker.get(position);
		ImageLoader.getInstance().displayImage(mSticker.getImagePath(), holder.ivImage, options);


		// A fresh listener is attached on every bind and captures the position passed to that
		// bind, so a tap reports the index as of binding time.
		holder.ivImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnClickListener.onClick(position);
			}
		});

		// Sizes the item's root container as a square, e.g. a 120 px parent gives 120×120 items.
		RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(height, height);
		holder.rl_item.setLayoutParams(prms);

		// INVISIBLE keeps the background's layout space when hidden, unlike GONE.
		if (flagShowBg)
			holder.ll_bg.setVisibility(View.VISIBLE);
		else
			holder.ll_bg.setVisibility(View.INVISIBLE);

	}

	public interface MyOnClickListener {
		void onClick(int position);
	}

	public void setOnMyClickListner(MyOnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	@Override
	public int getItemCount() {
		return listSticker.size();
	}

	/**
	 * resetViewBeforeLoading clears a recycled view's old image, IN_SAMPLE_POWER_OF_2 downsamples
	 * by powers of two, and ARGB_4444 uses half the memory per pixel of ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_4444)
			.showImageOnLoading(R.drawable.ic_loading)
			.build();

}
