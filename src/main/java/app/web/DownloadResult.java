/*
 * Immutable result record holding an Outcome, an optional file, the offset a transfer resumed from
 * and an error string. Equality, hashing and toString cover all four.
 */
package app.web;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadResult {
    public final Outcome outcome;
    public final File file;
    public final long resumedFrom;
    public final String error;

    public DownloadResult(Outcome outcome, File file, long resumedFrom, String error) {
        // Only error is checked for null here. file may be null, and both equals and hashCode
        // handle that case.
        Intrinsics.checkNotNullParameter(error, "error");
        this.outcome = outcome;
        this.file = file;
        this.resumedFrom = resumedFrom;
        this.error = error;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DownloadResult)) {
            return false;
        }
        DownloadResult other2 = (DownloadResult) other;
        return this.outcome == other2.outcome && Intrinsics.areEqual(this.file, other2.file) && this.resumedFrom == other2.resumedFrom && Intrinsics.areEqual(this.error, other2.error);
    }

    @Override
    public final int hashCode() {
        // Folds outcome, file, resumedFrom and error in declaration order, multiplying by 31 at
        // each step. A null file contributes 0, so two results differing only by a null file still
        // compare and hash consistently.
        int hashCode = this.outcome.hashCode() * 31;
        File file = this.file;
        return this.error.hashCode() + ((Long.hashCode(this.resumedFrom) + ((hashCode + (file == null ? 0 : file.hashCode())) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Result(outcome=" + this.outcome + ", file=" + this.file + ", resumedFrom=" + this.resumedFrom + ", error=" + this.error + ")";
    }
}
