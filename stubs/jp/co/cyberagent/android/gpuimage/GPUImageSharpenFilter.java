package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's sharpen filter: not the real library; it keeps the value and
 * renders nothing.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {

    private float sharpness = 0f;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
