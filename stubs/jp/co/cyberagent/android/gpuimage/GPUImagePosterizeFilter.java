package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's posterize filter: not the real library; it keeps the value
 * and renders nothing.
 */
public class GPUImagePosterizeFilter extends GPUImageFilter {

    private int colorLevels = 10;

    public void setColorLevels(int colorLevels) {
        this.colorLevels = colorLevels;
    }
}
