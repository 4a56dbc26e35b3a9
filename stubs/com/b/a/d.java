/* Stand-in for the consent dialog library's predefined networks (the services this app uses). */
package com.b.a;

public class d {
    public static final h a = new h("AdMob");
    public static final h g = new h("Firebase Analytics");
    public static final h w = new h("Unity Ads");
}
