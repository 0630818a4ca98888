package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's colour inversion: not the real library; it renders nothing.
 */
public class GPUImageColorInvertFilter extends GPUImageFilter {
}
