package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's grayscale filter: not the real library; it renders nothing.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
