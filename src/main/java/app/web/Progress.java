/*
 * Immutable progress snapshot. It holds a group index with bytes done and expected for that group,
 * overall bytes done and expected, and a running flag. Equality and hashing cover all six fields.
 */
package app.web;

public final class Progress {
    public final int group;
    public final long groupDone;
    public final long groupTotal;
    public final long done;
    public final long total;
    public final boolean running;

    /**
     * No range checks are made. done may exceed total and totals may be zero; every value is
     * stored as given.
     */
    public Progress(int group, long groupDone, long groupTotal, long done, long total, boolean running) {
        this.group = group;
        this.groupDone = groupDone;
        this.groupTotal = groupTotal;
        this.done = done;
        this.total = total;
        this.running = running;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Progress)) {
            return false;
        }
        Progress other2 = (Progress) other;
        return this.group == other2.group && this.groupDone == other2.groupDone && this.groupTotal == other2.groupTotal && this.done == other2.done && this.total == other2.total && this.running == other2.running;
    }

    @Override
    public final int hashCode() {
        // Folds the six fields in declaration order, multiplying the running sum by 31 before each
        // addition, so equal snapshots hash equally.
        return Boolean.hashCode(this.running) + ((Long.hashCode(this.total) + ((Long.hashCode(this.done) + ((Long.hashCode(this.groupTotal) + ((Long.hashCode(this.groupDone) + (Integer.hashCode(this.group) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Progress(group=" + this.group + ", groupDone=" + this.groupDone + ", groupTotal=" + this.groupTotal + ", done=" + this.done + ", total=" + this.total + ", running=" + this.running + ")";
    }
}
