// Stand-in for Firebase Dynamic Links' received-link data (a link server that is not part of this
// project): holds the deep link taken from the incoming intent.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
