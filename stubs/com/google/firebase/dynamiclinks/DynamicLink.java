// Stand-in for Firebase Dynamic Links' link builder (a link server that is not part of this
// project): builds long links from their parts and short links locally from a hash of the long one.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private Uri longLink;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(longUri());
        }

        /** Fails when the long link has no host; otherwise answers scheme://host/ plus a hash code. */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            Uri longUri = longUri();
            String host = longUri.getHost();
            if (host == null || host.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("Bad long link: " + longUri));
            }
            // Unlike Firebase, no server is asked, and the suffix argument, which there picks a
            // short or unguessable path, is ignored. The path is the long link's String hash read
            // as an unsigned 32-bit value in base 36, so a hash of -1 becomes 4294967295 and then
            // "1z141z3"; two long links with the same hash get the same short link.
            String code = Long.toString(longUri.toString().hashCode() & 0xffffffffL, 36);
            Uri shortLink = new Uri.Builder().scheme(longUri.getScheme()).authority(host)
                    .appendPath(code).build();
            return Tasks.forResult(new ShortDynamicLink(shortLink));
        }

        private Uri longUri() {
            if (longLink != null) {
                return longLink;
            }
            if (domainUriPrefix == null) {
                throw new IllegalStateException("Domain URI prefix is required");
            }
            String prefix = domainUriPrefix.endsWith("/") ? domainUriPrefix : domainUriPrefix + "/";
            Uri.Builder b = Uri.parse(prefix).buildUpon();
            if (link != null) {
                b.appendQueryParameter("link", link.toString());
            }
            if (androidParameters != null) {
                b.appendQueryParameter("apn", androidParameters.packageName);
                b.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            return b.build();
        }
    }
}
