// Stand-in for the Facebook SDK's sharer result (a sharing service that is not part of this project).
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "Sharer.Result{postId=" + postId + "}";
        }
    }
}
