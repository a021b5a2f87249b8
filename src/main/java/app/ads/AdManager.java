/*
 * Sets up two ad SDKs and Firebase Remote Config at startup, then answers ad-related reads from
 * whatever Remote Config values are active: a per-app ads configuration, an interstitial interval
 * and a list of other apps to promote. Per-app keys are built from the running package name with
 * dots and whitespace stripped, so one Remote Config project can hold values for several apps.
 * Each getter catches failures and returns a fixed fallback instead of throwing or returning null.
 * initAds should run first, because the fetch that refreshes values starts only after its settings
 * task completes.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import model.AdsConfig;
import model.MoreApp;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class AdManager {
    /**
     * Both ad SDKs start before Remote Config, so ad setup goes ahead even if the config settings
     * step fails.
     */
    public static void initAds(@NonNull Context context) {
        MobileAds.initialize(context, AdManager::onAdsInitialized);

        // StartApp Ads
        StartAppSDK.init(context, "YOUR_STARTAPP_APP_ID", false);
        // Turns off the SDK's own splash and automatic interstitials, so StartApp ads appear only
        // where the app requests them.
        StartAppSDK.setUserConsent(context, "pas", System.currentTimeMillis(), false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();

        // Writes a flag directly into the SharedPreferences file named after the StartApp SDK;
        // apply() saves it asynchronously.
        context.getSharedPreferences("com.startapp.sdk", Context.MODE_PRIVATE).edit().putBoolean("consentApc", true).apply();

        // Remote Config
        try {
            // 43200 seconds is 12 hours, so fetches inside that window reuse cached values; the
            // listener starts fetchAndActivate only once these settings have been applied.
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                            .setMinimumFetchIntervalInSeconds(43200L)
                            .build())
                    .addOnCompleteListener(AdManager::applyRemoteConfig);
        } catch (Exception e) {
            // Only Remote Config setup is skipped here; the ad SDK calls above have already run.
            e.printStackTrace();
        }
    }

    /**
     * Receives the MobileAds initialization result; the status is not used.
     */
    public static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * ConnectivityManager or no active network both give false.
     */
    public static boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static AdsConfig getAdsConfig(@NonNull Context context) {
        try {
            // For package "com.example.app" the key becomes "ads_config_comexampleapp".
            String data = FirebaseRemoteConfig.getInstance().getString("ads_config_" +
                    context.getPackageName().replaceAll("[\\s.]", ""));
            AdsConfig result = new Gson().fromJson(data, AdsConfig.class);
            // A missing key reads as an empty string, which Gson parses to null, so this branch
            // and the catch both give the same three fixed ids.
            return result != null ? result : new AdsConfig("01102019", "01102019",
                    "01102019");
        } catch (Exception e) {
            return new AdsConfig("01102019", "01102019", "01102019");
        }
    }

    public static long getInterstitialFrequency(Context context) {
        // The fallback is kept if reading throws, and also replaces a zero or negative value.
        long result = 90000L;
        try {
            String packageName = context.getPackageName().replaceAll("[\\s.]", "");
            result = FirebaseRemoteConfig.getInstance().getLong("interstitial_frequency_" + packageName);
            // A missing key reads as 0, so for example an unset
            // interstitial_frequency_comexampleapp ends up as 90000.
            if (result <= 0) result = 90000L;
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Unlike the per-app keys, "more_apps" is one shared key for every package.
     */
    public static List<MoreApp> getMoreApps(@NonNull Context context) {
        try {
            String data = FirebaseRemoteConfig.getInstance().getString("more_apps");
            return AdManager.parseMoreApps(context, data);
        } catch (Exception e) {
            return AdManager.parseMoreApps(context, null);
        }
    }

    public static List<MoreApp> parseMoreApps(@NonNull Context context, String data) {
        // Null or empty input, including an unset key, is replaced by the built-in JSON list, so
        // the fallback list is also filtered below.
        if (TextUtils.isEmpty(data))
            data = "[   {     \"appName\": \"Music Cutter\",     \"iconUrl\": \"https://lh3.googleusercontent.com/LlXBb1ofqVZG7d3mzWpzv4kti_ZnuCUtKsqV3fwPnyrNHmUn2DzwyjgF9AdFRrfzDw\",     \"packageName\": \"com.example.musiccutter\"   },   {     \"appName\": \"MP3 Recorder\",     \"iconUrl\": \"https://lh3.googleusercontent.com/kRu2jHXJ0KQABUS9YjGVGSJwZfYcHUkiO51zkAcPqlAGT7ZUSzsDx9m-JMQl8Jiobg\",     \"packageName\": \"com.example.recorder\"   },   {     \"appName\": \"Compass Pro Free\",     \"iconUrl\": \"https://lh3.googleusercontent.com/nEaCLooaQGSkWef61IHsIuQvobt0V4-ptel07HqXl1etshgPCb2X6s9gckvPY7k8auI\",     \"packageName\": \"com.example.compass\"   },   {     \"appName\": \"GPS Speedometer, Distance Meter\",     \"iconUrl\": \"https://lh3.googleusercontent.com/JV3KGnR8e12o1X27SGdFFUev0-VA-EBhKU7ksQUR1RhaQG4gc4cT7TcbJpfRzaaTrbYt\",     \"packageName\": \"com.example.gpsspeedometer\"   },   {     \"appName\": \"Smart Alarm\",     \"iconUrl\": \"https://lh3.googleusercontent.com/-NeidA4DgXVM4a0Rik_h3cuwOPPznPtJDPgN9Eipvzk_VwXCExMA0aAhyyslzg8Khw\",     \"packageName\": \"com.example.alarmclock\"   },   {     \"appName\": \"Unit Converter\",     \"iconUrl\": \"https://lh3.googleusercontent.com/iXBVtyL9bFqq_c-QRT3fJx9w__DgY8G0hrKyqH1tY7vb-zVRhSthXnr0kWzMu4v3e5Xi\",     \"packageName\": \"com.example.unitconverter\"   },   {     \"appName\": \"QR Scanner, Barcode Scanner\",     \"iconUrl\": \"https://lh3.googleusercontent.com/EmLTNTPtHWoSDkvkQZXNXIZSM5qa28tUgsI4hkA7YJlMSfX8T9SSfCSRE8OGR-sPYSCt\",     \"packageName\": \"com.example.qrscanner\"   },   {     \"appName\": \"Minimal Calculator\",     \"iconUrl\": \"https://lh3.googleusercontent.com/U-JewnctaCTf1fl18dmXOHWDs_qMVJC5VopoV6B4ka3knMd9A8LHhhQ3NbNdwe2C4Q\",     \"packageName\": \"com.example.minimalcalculator\"   },   {     \"appName\": \"Flashlight super bright\",     \"iconUrl\": \"https://lh3.googleusercontent.com/9KqtiNCLZMhumHDyVI-y1HOpRC4-KIqEpPjReWNgHcgYvqBsP2kgdkJCXh32JkLnJA\",     \"packageName\": \"com.example.flashlight\"   },   {     \"appName\": \"Video Maker\",     \"iconUrl\": \"https://lh3.googleusercontent.com/N-9G34ycETXkAGxtW9TmSkshkhZ1HRvq9QSw9i_YOnYbEBdbHOiNUyWLqZi-QVeekZHd\",     \"packageName\": \"com.example.videomaker\"   },   {     \"appName\": \"Screen Recorder\",     \"iconUrl\": \"https://lh3.googleusercontent.com/WpQ_IAhX0UNDY92IiffI4-GpaMHoyor9UiLvuh1_j07hJDDi0r83lceCyTtW5heLbjE\",     \"packageName\": \"com.example.screenrecorder\"   },   {     \"appName\": \"Music Editor\",     \"iconUrl\": \"https://lh3.googleusercontent.com/mqrZSKtv-hgvLMcoYBPumniAmZi28HQ_bh6wEu_4ACeHXDnJNfYbvlTs7Rz9NvXFL6U\",     \"packageName\": \"com.example.mp3editor\"   },   {     \"appName\": \"Call Recorder\",     \"iconUrl\": \"https://lh3.googleusercontent.com/F3CUkcsdD3VLYaeriZjvWNqLoe-Sf7Op9s4Uv1nOe34IyMVPh589k6rAekwS9rM0PQA\",     \"packageName\": \"com.example.callrecorder\"   },   {     \"appName\": \"App Lock\",     \"iconUrl\": \"https://lh3.googleusercontent.com/fAeqkafwU7_72WvRSL25zz6EvTUoYW1NsHnPc19upsrkR7--AjnL-fcBdePpNHJMFQ\",     \"packageName\": \"com.example.applock\"   },   {     \"appName\": \"Music Player\",     \"iconUrl\": \"https://lh3.googleusercontent.com/SBWwWaPRSbZ1JClfLS0jd-wfWShwgFNvtho5M1EJ1sEIQGszSdZktkiGqLQ4Yh34k4g\",     \"packageName\": \"com.example.musicplayer\"   },   {     \"appName\": \"Gallery\",     \"iconUrl\": \"https://lh3.googleusercontent.com/cqK0-pTkYeodUCsVDA9W6Vbam1vQg4E6Ct_y74mYkYKKOfox_Gg_eqowq4MOM4rqpg\",     \"packageName\": \"com.example.gallery\"   },   {     \"appName\": \"Voice Changer\",     \"iconUrl\": \"https://lh3.googleusercontent.com/HgcICV5JASOTQ8U2DIPT9AjUqZ7NvNghC7UD1DqbsgjAdO0Has_HTEPVypmx8O4AAxw\",     \"packageName\": \"com.example.voicechanger\"   } ]\n";
        try {
            // The anonymous TypeToken subclass keeps the List<MoreApp> generic type that erasure
            // would otherwise lose.
            Type type = new TypeToken<List<MoreApp>>() {
            }.getType();
            List<MoreApp> list = new Gson().fromJson(data, type);
            // Gson returns null for the literal JSON null, which is turned into an empty list
            // here.
            if (list == null) return Collections.emptyList();
            // Leave out the running app itself
            for (int i = list.size() - 1; i >= 0; i--) {
                // Walking from the end means remove(i) only shifts entries already checked, so
                // every entry matching the running package is dropped, duplicates included.
                if (context.getPackageName().equals(list.get(i).getPackageName()))
                    list.remove(i);
            }
            return list;
        } catch (Exception e) {
            // Malformed JSON gives an empty list, not the built-in fallback.
            return Collections.emptyList();
        }
    }

    /**
     * Called with the settings task from initAds; if that task failed, no fetch is started and
     * earlier active values stay in use.
     */
    public static void applyRemoteConfig(Task<Void> task) {
        if (task.isSuccessful()) {
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        }
    }

    /**
     * Both intents carry FLAG_ACTIVITY_NEW_TASK so a non-Activity context, such as the application
     * context, can start them.
     */
    public static void openStoreListing(@NonNull Context context, String packageName) {
        try {
            // Pinning the package to com.android.vending makes the market URI open only in the
            // Play Store app; if it is absent, startActivity throws and the catch is used.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .setPackage("com.android.vending").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            // Opens the web listing instead; this call is not guarded, so an exception here
            // reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
