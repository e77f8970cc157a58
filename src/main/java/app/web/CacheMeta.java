/*
 * Immutable value holding a URL, a validator string and a total. Equality and hashing cover all
 * three fields.
 */
package app.web;

import kotlin.jvm.internal.Intrinsics;

public final class CacheMeta {
    public final String url;
    public final String validator;
    public final long total;

    public CacheMeta(long total, String url, String validator) {
        // Both strings must be non-null, and the checks throw before any field is set. hashCode
        // relies on this when it calls hashCode on both without a null check.
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(validator, "validator");
        this.url = url;
        this.validator = validator;
        this.total = total;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CacheMeta)) {
            return false;
        }
        CacheMeta other2 = (CacheMeta) other;
        return Intrinsics.areEqual(this.url, other2.url) && Intrinsics.areEqual(this.validator, other2.validator) && this.total == other2.total;
    }

    @Override
    public final int hashCode() {
        // Folds url, then validator, then total, multiplying by 31 at each step. It uses the same
        // three fields as equals, so equal instances hash equally.
        return Long.hashCode(this.total) + ((this.validator.hashCode() + (this.url.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Meta(url=" + this.url + ", validator=" + this.validator + ", total=" + this.total + ")";
    }
}
