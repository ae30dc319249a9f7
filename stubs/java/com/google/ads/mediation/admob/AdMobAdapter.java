// Stand-in for the ads mediation adapter class (no ad network here); only AdMobAdapter.class is used.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
