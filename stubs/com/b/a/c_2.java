/* Stand-in for the consent dialog library's consent state. */
package com.b.a;

public class c_2 {
    private final b_2 consent;

    c_2(b_2 consent) {
        this.consent = consent;
    }

    public b_2 a() {
        return consent;
    }
}
