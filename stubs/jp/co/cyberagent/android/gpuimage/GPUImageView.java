package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the GPUImage library's view: not the real library; nothing renders OpenGL here. It
 * keeps the image and the filter, draws nothing, and getImage() returns a copy of the image.
 * setFilter may be called from a background thread, so it touches no views.
 */
public class GPUImageView extends View {

    private volatile Bitmap bitmap;
    private volatile GPUImageFilter filter;

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void requestRender() {
    }

    /** A mutable copy of the kept image, or null when none was given. */
    public Bitmap getImage() {
        Bitmap source = bitmap;
        if (source == null) {
            return null;
        }
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        return source.copy(config, true);
    }
}
