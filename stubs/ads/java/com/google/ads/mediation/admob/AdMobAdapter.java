// Stand-in for the AdMob SDK (not served): the adapter class, used only as the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
