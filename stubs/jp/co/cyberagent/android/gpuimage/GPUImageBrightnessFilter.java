package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's brightness filter: not the real library; it keeps the value
 * and renders nothing.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
