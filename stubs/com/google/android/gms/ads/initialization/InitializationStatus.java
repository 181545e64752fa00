// Stand-in for Google Mobile Ads' InitializationStatus: nothing is read from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
