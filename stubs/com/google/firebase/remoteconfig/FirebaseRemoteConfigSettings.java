// Stand-in for Firebase Remote Config's settings and their builder (remote config is not part of
// this project).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public final long minimumFetchInterval;

    public FirebaseRemoteConfigSettings(long minimumFetchInterval) {
        this.minimumFetchInterval = minimumFetchInterval;
    }

    public static class Builder {
        public long minimumFetchInterval;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            // Accepts any value; the real builder throws IllegalArgumentException on a negative
            // interval.
            minimumFetchInterval = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchInterval);
        }
    }
}
