// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): it lets the app run and never serves an ad.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
