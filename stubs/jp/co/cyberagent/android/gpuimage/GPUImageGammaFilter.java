package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's gamma filter: not the real library; it keeps the value and
 * renders nothing.
 */
public class GPUImageGammaFilter extends GPUImageFilter {

    private float gamma = 1.2f;

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }
}
