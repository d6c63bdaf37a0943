// Stand-in for Google Mobile Ads' InitializationStatus: what a finished initialisation hands over.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
