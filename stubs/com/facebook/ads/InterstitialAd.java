// Stand-in for Facebook Audience Network's InterstitialAd: never fills, so it is never loaded or shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The placement ID is ignored and no request is made.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(final LoadConfig loadConfig) {
        handler.post(() -> {
            if (loadConfig.adListener != null) {
                loadConfig.adListener.onError(InterstitialAd.this, new AdError("No fill"));
            }
        });
    }

    // Drops a load answer still on its way.
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Fixed false here, while Audience Network reports whether a loaded ad has expired and must be
     * loaded again.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    // Nothing is loaded, so nothing is shown.
    public boolean show() {
        return false;
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener adListener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(adListener);
        }
    }

    public static class LoadConfig {
        private final InterstitialAdListener adListener;

        private LoadConfig(InterstitialAdListener adListener) {
            this.adListener = adListener;
        }
    }
}
