package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's Gaussian blur: not the real library; it keeps the value and
 * renders nothing.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float blurSize = 1f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }
}
