// Stand-in for the Play Core review manager factory (the Play Store app is not part of this
// project): the manager grants a flow for the context's package; launching it completes at once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        String packageName = context.getPackageName();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo(packageName), null);
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (activity == null || reviewInfo == null
                        || !packageName.equals(reviewInfo.packageName)) {
                    return new Task<>(null, new IllegalArgumentException("No review flow for this app"));
                }
                return new Task<>(null, null);
            }
        };
    }
}
