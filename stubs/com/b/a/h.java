/* Stand-in for a network entry of the consent dialog library; the dialog lists its name. */
package com.b.a;

import android.content.Context;

public class h {
    final String name;

    h(String name) {
        this.name = name;
    }

    public h(Context context, String name, String privacyUrl, int typeRes, boolean ads) {
        this(name);
    }
}
