package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's contrast filter: not the real library; it keeps the value and
 * renders nothing.
 */
public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
