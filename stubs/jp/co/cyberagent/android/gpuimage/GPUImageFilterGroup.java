package jp.co.cyberagent.android.gpuimage;

import java.util.List;

/**
 * Stand-in for the GPUImage library's filter chain: not the real library; it keeps the filters.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }
}
