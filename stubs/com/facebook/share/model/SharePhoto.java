// Stand-in for the Facebook SDK's shared photo (a sharing service that is not part of this project).
package com.facebook.share.model;

public class SharePhoto {
    private final String caption;

    private SharePhoto(Builder builder) {
        caption = builder.caption;
    }

    public String getCaption() {
        return caption;
    }

    public static class Builder {
        private String caption;

        // The share screen here gets the photo count and caption only.
        public Builder setBitmap(android.graphics.Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
