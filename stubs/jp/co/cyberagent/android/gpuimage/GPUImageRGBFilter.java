package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's RGB filter: not the real library; it keeps the value and
 * renders nothing.
 */
public class GPUImageRGBFilter extends GPUImageFilter {

    private float red = 1f;

    public void setRed(float red) {
        this.red = red;
    }
}
