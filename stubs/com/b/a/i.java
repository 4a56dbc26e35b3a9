/* Stand-in for the consent dialog library's setup: the networks and the privacy policy link. */
package com.b.a;

public class i {
    private final h[] networks;
    private String policyUrl = "";

    public i(h... networks) {
        this.networks = networks;
    }

    public i a(String policyUrl) {
        this.policyUrl = policyUrl;
        return this;
    }

    // Options of the original setup that this dialog does not vary.
    public i a(String[] publisherIds) {
        return this;
    }

    public i a(boolean on) {
        return this;
    }

    public i b(boolean on) {
        return this;
    }

    public i c(boolean on) {
        return this;
    }

    public i d(boolean on) {
        return this;
    }

    public i e(boolean on) {
        return this;
    }

    public i f(boolean on) {
        return this;
    }

    public i g(boolean on) {
        return this;
    }

    String message() {
        StringBuilder text = new StringBuilder("We and these partners use data for ads and analytics:\n");
        for (h network : networks) {
            text.append("\n").append(network.name);
        }
        return text.append("\n\n").append(policyUrl).toString();
    }
}
