// Stand-in for the Baidu Mobads SDK (not served by any registry): what a splash ad reports back.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
