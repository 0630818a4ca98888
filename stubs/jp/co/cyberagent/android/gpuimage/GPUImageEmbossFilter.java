package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's emboss filter: not the real library; it keeps the value and
 * renders nothing.
 */
public class GPUImageEmbossFilter extends GPUImageFilter {

    private float intensity = 1f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
