package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's Sobel edge detection: not the real library; it renders
 * nothing.
 */
public class GPUImageSobelEdgeDetection extends GPUImageFilter {
}
