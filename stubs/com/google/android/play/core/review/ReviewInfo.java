// Stand-in for the Play Core review token (the Play Store app is not part of this project): names
// the package whose review flow it opens.
package com.google.android.play.core.review;

public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
