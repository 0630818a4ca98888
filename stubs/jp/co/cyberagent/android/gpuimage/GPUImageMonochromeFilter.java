package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's monochrome filter: not the real library; it renders nothing.
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {
}
