// Stand-in for Firebase Dynamic Links' short link result (a link server that is not part of this
// project): holds the short link made by DynamicLink.Builder.buildShortDynamicLink.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public static class Suffix {
        public static final int SHORT = 2;
    }
}
