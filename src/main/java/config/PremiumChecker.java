package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the user has bought premium: the purchase flag that billing sets after a purchase. The app
 * has no billing here, so nothing sets it and the user stays unpaid.
 */
public class PremiumChecker {
    private final SharedPreferences prefs;

    public PremiumChecker(Context context) {
        prefs = context.getSharedPreferences("premium", Context.MODE_PRIVATE);
    }

    public boolean isPremium() {
        return prefs.getBoolean("purchased", false);
    }
}
