// Stand-in for Facebook Audience Network's AdView: an empty banner view that never fills.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The placement ID and size are ignored and no request is made, so every load ends in a posted
     * no-fill error.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(final LoadConfig loadConfig) {
        handler.post(() -> {
            if (loadConfig.adListener != null) {
                loadConfig.adListener.onError(AdView.this, new AdError("No fill"));
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public static class LoadConfigBuilder {
        private AdListener adListener;

        public LoadConfigBuilder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(adListener);
        }
    }

    public static class LoadConfig {
        private final AdListener adListener;

        private LoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }
}
