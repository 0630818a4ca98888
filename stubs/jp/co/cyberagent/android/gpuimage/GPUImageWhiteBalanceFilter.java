package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's white balance filter: not the real library; it keeps the
 * value and renders nothing.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature = 5000f;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
