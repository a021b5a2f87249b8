// Stand-in for Firebase Remote Config (remote config is not part of this project): no value is
// ever fetched, so strings read empty and numbers 0, and callers keep their defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    public static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Complete and unsuccessful, since there is no remote config to set. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forException(new IllegalStateException("remote config is not part of this project"));
    }

    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0L;
    }

    /**
     * Returns nothing and fetches nothing; the real call fetches, activates and returns a
     * Task<Boolean>.
     */
    public void fetchAndActivate() {
    }
}
