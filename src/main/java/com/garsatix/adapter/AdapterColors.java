/*
 * Shows one square swatch per int color in the given array. Each swatch's background is set to its
 * color when bound. Tapping the selector view on top of a swatch passes the color value itself,
 * not its index, to the listener. No selection is stored, so binding never changes highlight
 * state.
 */
package com.garsatix.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsatix.mytwin.R;

public class AdapterColors extends RecyclerView.Adapter<AdapterColors.MyViewHolder> {
    private OnColorSelectListener onColorSelectListener;
    private Activity context;
    private int[] colors;

    public AdapterColors(Activity context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.custom_color_view, parent, false);
        // Swatch side equals the parent's height, giving square items.
        int height = parent.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
        itemView.setLayoutParams(params);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Colors are packed ARGB ints; the array index is the adapter position, so getItemCount
        // keeps positions inside the array.
        holder.imageView.setBackgroundColor(colors[position]);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }


    public void setOnColorSelectListener(OnColorSelectListener onColorSelectListener) {
        this.onColorSelectListener = onColorSelectListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView, ivSelector;

        MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.itmcolor);
            ivSelector = view.findViewById(R.id.itmcolorselector);
            // Clicks are taken on the selector overlay, not on the colored image under it.
            ivSelector.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.itmcolorselector:
                    // Looks up the color at the holder's current adapter position and sends that
                    // value to the listener, which must already be set.
                    onColorSelectListener.OnColorSelect(colors[getAdapterPosition()]);
                    break;
            }
        }
    }

    public interface OnColorSelectListener {
        void OnColorSelect(int color);
    }
}
