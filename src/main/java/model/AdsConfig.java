/*
 * Holds the ads dates as ddMMyyyy strings. isEnabled parses each one strictly and reports true
 * only once all three lie at or before the current time.
 */
package model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The remote ads settings: three dates (ddMMyyyy) from which the exit prompt, the banners and the
 * interstitials may show.
 */
public class AdsConfig {
    public String promptFrom;
    public String bannerFrom;
    public String interstitialFrom;

    public AdsConfig(String promptFrom, String bannerFrom, String interstitialFrom) {
        this.promptFrom = promptFrom;
        this.bannerFrom = bannerFrom;
        this.interstitialFrom = interstitialFrom;
    }

    /**
     * True once all three dates have come; a missing or malformed date keeps the ads off.
     */
    public boolean isEnabled() {
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.US);
        // Strict parsing turns down impossible dates such as "31022020", where a lenient parser
        // would roll them into March.
        format.setLenient(false);
        try {
            for (String date : new String[]{promptFrom, bannerFrom, interstitialFrom}) {
                // A date after now ends the check with false. For example, "01102999" ends it,
                // while "01102019" passes. A null date also ends it, and any unparseable date
                // reaches the catch below.
                if (date == null || format.parse(date).getTime() > now) return false;
            }
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
