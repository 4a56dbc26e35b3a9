/* Stand-in for the consent dialog library's consent values. */
package com.b.a;

public enum b_2 {
    UNKNOWN, NO_CONSENT, NON_PERSONAL_CONSENT_ONLY, PERSONAL_CONSENT;

    /** True when personal data may be used. */
    public boolean a() {
        return this == PERSONAL_CONSENT;
    }
}
