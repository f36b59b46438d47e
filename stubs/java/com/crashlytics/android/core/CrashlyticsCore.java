// Stand-in for CrashlyticsCore (Fabric), which no registry serves. It reports nothing, whatever
// its "disabled" setting.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public static class Builder {
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
