// Stand-in for the Simple Facebook library's entry point: keeps the configuration, does nothing else.
package com.sromku.simple.fb;

public final class SimpleFacebook {

    private static volatile SimpleFacebookConfiguration sConfiguration;

    private SimpleFacebook() {
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        sConfiguration = configuration;
    }

    public static SimpleFacebookConfiguration getConfiguration() {
        return sConfiguration;
    }
}
