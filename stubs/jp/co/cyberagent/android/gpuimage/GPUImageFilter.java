package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's filter base class: not the real library; nothing renders
 * here, a filter only keeps its settings.
 */
public class GPUImageFilter {
}
