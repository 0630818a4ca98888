package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's saturation filter: not the real library; it keeps the value
 * and renders nothing.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
