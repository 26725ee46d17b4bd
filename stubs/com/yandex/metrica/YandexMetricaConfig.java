// Stand-in for the AppMetrica analytics SDK's configuration (see YandexMetrica).
package com.yandex.metrica;

public final class YandexMetricaConfig {

    private YandexMetricaConfig() {
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static final class Builder {

        public Builder setReportCrashesEnabled(boolean enabled) {
            return this;
        }

        public Builder setReportNativeCrashesEnabled(boolean enabled) {
            return this;
        }

        public Builder setCollectInstalledApps(boolean collect) {
            return this;
        }

        public Builder setSessionTimeout(int seconds) {
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
