package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's highlight and shadow filter: not the real library; it keeps
 * the value and renders nothing.
 */
public class GPUImageHighlightShadowFilter extends GPUImageFilter {

    private float shadows = 0f;

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }
}
