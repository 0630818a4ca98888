/*
 * Application-wide holder for the ad state and the image-loader setup used across screens. A
 * single banner AdView is loaded once and moved between activity layouts through loadAd,
 * setAdToLayout and one AdLoadedListener slot. A single InterstitialAd is created by
 * initInterstitial, which must run before requestNewInterstitial, and is rebuilt each time it
 * closes. showInterstitial displays it only when it has loaded, the per-screen flag is on and the
 * timer flag has been set by the delayed runnable. That flag is cleared after each display and set
 * again once the ad closes.
 */
package com.garsatix;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garsatix.mytwin.R;

import java.io.File;

public class MyApp extends Application {

    /**
     * Shared by every activity; destroy() sets it back to null, which loadAd treats as permission
     * to build a new one.
     */
    public AdView adView;
    public boolean isAdLoaded;
    public boolean isInterstitialAdLoaded = false;
    AdLoadedListener adLoadListener;
    private InterstitialAd interstitialAd;
    InterstitialAdLoadedListener interstitialAdLoadedListener;
    /**
     * Per-screen switches indexed by the screenKey passed to showInterstitial; both this array and
     * the wait array have length 3, so valid keys are 0, 1 and 2.
     */
    private boolean[] showInterstital = {true, true, true};
    /**
     * Seconds of progress-dialog delay before the interstitial appears, per screen; 2 gives 2000
     * ms.
     */
    private int[] showInterstitalWait = {2, 2, 2};
    private boolean isTimerCompleted = false;
    private Handler handler = new Handler();
    /**
     * Delay, in seconds, before the timer flag is set again after an ad closes; with 0 the
     * runnable runs on the next loop pass.
     */
    private int showInterstitalTimer = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Posting at startup sets isTimerCompleted almost at once, so the first interstitial may
        // appear as soon as one has loaded.
        handler.postDelayed(runnable, showInterstitalTimer);
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Configures the image loader with three worker threads taking tasks in FIFO order, one
        // cached size per image in memory, and a disk cache in the app cache directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileCount(1000)
                .build();

        ImageLoader.getInstance().init(config);
        // Both caches are emptied on every process start, so cached images never carry over
        // between launches.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    public void loadAd(){
        // The null check means a second call while a request is in flight does nothing; only a
        // failure, through destroy(), lets a later call retry.
        if (!isAdLoaded && adView == null) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.AD_UNIT_ID));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    isAdLoaded = true;
                    if(adLoadListener!=null){
                        adLoadListener.onAdLoaded(true);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Resetting the banner on failure leaves isAdLoaded false and adView null, so
                    // the next loadAd call starts over.
                    destroy();
                }
            });
        }
    }

    public void destroy(){
        isAdLoaded = false;
        if(adView!=null){
            adView.destroy();
            adView = null;
        }
    }

    public void setAdToLayout(ViewGroup viewGroup){
        // A view can have only one parent, so the banner is first removed from the layout of
        // whichever screen held it.
        if(adView.getParent() != null){
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        viewGroup.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        viewGroup.invalidate();
    }

    public void setOnAdLoadedListener(AdLoadedListener listener){
        adLoadListener = listener;
    }

    public void setOnInterstitialAdLoadedListener(InterstitialAdLoadedListener interstitialAdLoadedListener) {
        this.interstitialAdLoadedListener = interstitialAdLoadedListener;
    }

    public void initInterstitial() {
        try {
            // A new instance is built on each call; onAdClosed calls this method again, so every
            // closed ad is replaced and reloaded.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_UNIT_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    initInterstitial();
                    handler.postDelayed(runnable, showInterstitalTimer * 1000);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    isInterstitialAdLoaded = true;
                    if (interstitialAdLoadedListener != null) {
                        interstitialAdLoadedListener.onAdLoaded(true);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    isInterstitialAdLoaded = false;
                    if (interstitialAdLoadedListener != null) {
                        interstitialAdLoadedListener.onAdLoaded(false);
                    }
                }
            });
            requestNewInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * interstitialAd is assigned only in initInterstitial, so that method must have run first.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    public void showInterstitial(final Activity activity, final int screenKey) {
        try {
            // The check and dialog run on the UI thread; the try block only covers posting the
            // runnable, not the work inside it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd != null && interstitialAd.isLoaded() && showInterstital[screenKey] && isTimerCompleted) {
                        final ProgressDialog pd = new ProgressDialog(activity);
                        pd.setMessage(getString(R.string.showing_ad));
                        pd.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                interstitialAd.show();
                                // Clearing the flag blocks further interstitials until onAdClosed
                                // posts the runnable again.
                                isTimerCompleted = false;
                            }
                        }, showInterstitalWait[screenKey] * 1000);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "ERROR: " + e.toString());
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever an active network is reported, whether or not it actually reaches the
        // internet.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * The banner path calls this only with true, after a successful load.
     */
    interface AdLoadedListener{
        void onAdLoaded(boolean isSuccess);
    }

    /**
     * Called with true after a load and with false after a failed one.
     */
    interface InterstitialAdLoadedListener{
        void onAdLoaded(boolean isSuccess);
    }

    // Marks the wait between interstitials as elapsed
    private Runnable runnable = new Runnable(){
        public void run() {
            isTimerCompleted = true;
        }
    };
}
