package config;

/** Ad settings: ads are on; rewarded ads load from this unit (Google's published test unit). */
public class AppConfig {
    public static final boolean isAdEnabled = true;
    public static final String rewardedAdUnitId = "ca-app-pub-3940256099942544/5224354917";
}
