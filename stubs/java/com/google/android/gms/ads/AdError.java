// Stand-in for the Google Mobile Ads SDK, written for this project: no ads are served, every load fails "no fill".
package com.google.android.gms.ads;

public class AdError {
}
