package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's exposure filter: not the real library; it renders nothing.
 */
public class GPUImageExposureFilter extends GPUImageFilter {
}
