package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's pixelation filter: not the real library; it keeps the value
 * and renders nothing.
 */
public class GPUImagePixelationFilter extends GPUImageFilter {

    private float pixel = 1f;

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }
}
