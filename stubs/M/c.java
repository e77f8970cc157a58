// Stand-in name for kotlin.NoWhenBranchMatchedException.
package M;

public final class c extends kotlin.NoWhenBranchMatchedException {
}
