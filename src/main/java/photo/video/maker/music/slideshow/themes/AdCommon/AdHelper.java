/*
 * Loads and shows Google Mobile Ads banners and interstitials. Each is gated by showsAds, which
 * needs the config switch on and the premium flag off. loadInterstitial stores the loaded ad in a
 * field. showAd uses that ad once, then loads another, either after the ad is dismissed or at once
 * when none was ready.
 */
package photo.video.maker.music.slideshow.themes.AdCommon;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import config.AppConfig;
import config.PremiumChecker;

/** Banner and interstitial ads, only while ads are on and the user hasn't bought premium (Google's test units). */
public class AdHelper {
    public InterstitialAd interstitialAd;

    public boolean showsAds(Context context) {
        // A new PremiumChecker reads the stored purchase flag on every call, so a purchase applies
        // at the next check.
        return AppConfig.isAdEnabled && !new PremiumChecker(context).isPremium();
    }

    /** Puts a banner into the layout; the layout is hidden when no ad is shown or none loads. */
    public void loadBanner(Activity activity, RelativeLayout layout) {
        if (!showsAds(activity)) {
            layout.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load hides the container, so no empty banner space stays on screen.
                layout.setVisibility(View.GONE);
            }
        });
        // Clearing first keeps a repeated call from stacking two banners in the layout.
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitial(Context context) {
        if (!showsAds(context)) return;
        InterstitialAd.load(context, "ca-app-pub-3940256099942544/1033173712", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /** Shows the loaded interstitial once, else loads one for next time. */
    public void showAd(Activity activity) {
        InterstitialAd ad = interstitialAd;
        // The field is cleared before showing, so one loaded ad is never shown twice.
        interstitialAd = null;
        if (ad == null || !showsAds(activity)) {
            loadInterstitial(activity);
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Reloading after dismissal readies a fresh ad for the next showAd call.
                loadInterstitial(activity);
            }
        });
        ad.show(activity);
    }
}
