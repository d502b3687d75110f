// Stand-in for StartApp's ad SDK, which no registry here serves.
package com.startapp.sdk.ads.splash;

public class SplashConfig {

    public enum Theme { USER_DEFINED }

    public enum Orientation { PORTRAIT }

    public static SplashConfig getDefaultSplashConfig() {
        return new SplashConfig();
    }

    /**
     * The setters here ignore their argument and only return this, whereas the SDK records each
     * setting for its splash screen.
     */
    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setCustomScreen(int layout) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }
}
