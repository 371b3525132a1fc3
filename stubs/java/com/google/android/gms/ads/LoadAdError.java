// Stand-in for the Google Mobile Ads SDK, written for this project: no ads are served, every load fails "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class LoadAdError extends AdError {
    /** Hands a "no fill" error to the receiver later, on the main thread. */
    public static void postNoFill(Consumer<LoadAdError> receiver) {
        new Handler(Looper.getMainLooper()).post(
                () -> receiver.accept(new LoadAdError()));
    }
}
