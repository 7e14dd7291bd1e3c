// Stand-in for Firebase Dynamic Links (a link server that is not part of this project): reads the
// deep link from an incoming intent's `link` query parameter and hands out link builders.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !data.isHierarchical()) {
            return Tasks.forResult(null);
        }
        String link = data.getQueryParameter("link");
        if (link == null || link.isEmpty()) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link)));
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
