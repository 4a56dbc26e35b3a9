/* Stand-in for the consent dialog library's preparation data: the state found before asking. */
package com.b.a.a;

import com.b.a.c_2;

public class a_2 {
    private final c_2 state;

    public a_2(c_2 state) {
        this.state = state;
    }

    public c_2 a() {
        return state;
    }
}
