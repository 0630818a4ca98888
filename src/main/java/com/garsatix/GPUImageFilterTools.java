/*
 * Turns a slider percentage into a setting on one GPUImage filter. A FilterAdjuster wraps one
 * filter, and each adjust call checks that filter's class against a fixed chain of types and sets
 * one parameter through the linear mapping in range. Nothing is clamped, so the caller must keep
 * the percentage within 0 to 100.
 */
package com.garsatix;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * Helpers for the editor's GPU filters.
 */
public class GPUImageFilterTools {

    /**
     * Maps a 0-100 percentage onto the one adjustable parameter of a filter. 50 is neutral for
     * brightness, contrast, saturation and sharpness. A filter not listed here, such as a
     * GPUImageFilterGroup, is left alone.
     */
    public static class FilterAdjuster {

        /**
         * The filter is changed in place by every adjust call; the adjuster keeps no value of its
         * own.
         */
        private final GPUImageFilter filter;

        /**
         * A null filter is accepted; every instanceof test then fails, so adjust never changes
         * anything.
         */
        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * The first branch whose type matches wins, and exactly one parameter is set. For example,
         * 50 gives contrast 1.0, white balance temperature 5000, and posterize 25.5, which
         * Math.round turns into 26 colour levels.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1f, 1f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4f, 4f));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percentage, 0f, 1f));
            } else if (filter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) filter).setIntensity(range(percentage, 0f, 4f));
            } else if (filter instanceof GPUImageGammaFilter) {
                ((GPUImageGammaFilter) filter).setGamma(range(percentage, 0f, 3f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1f, 100f));
            } else if (filter instanceof GPUImagePosterizeFilter) {
                ((GPUImagePosterizeFilter) filter).setColorLevels(Math.round(range(percentage, 1f, 50f)));
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) filter).setShadows(range(percentage, 0f, 1f));
            } else if (filter instanceof GPUImageRGBFilter) {
                ((GPUImageRGBFilter) filter).setRed(range(percentage, 0f, 1f));
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000f, 8000f));
            }
        }

        /** Linear: 0 gives start, 100 gives end, e.g. 25 over -1..1 gives -0.5. */
        private static float range(int percentage, float start, float end) {
            // The product is computed as a float before the division, so small steps are kept.
            // Input outside 0 to 100 extrapolates: 150 over 0 to 2 gives 3.
            return start + (end - start) * percentage / 100f;
        }
    }
}
