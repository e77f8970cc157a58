// Stand-in name for the source kotlin.sequences.Sequence inside StringsKt.lineSequence (see sequences.FilterSequence):
// iterator hands on to the lines of the real lineSequence.
package lines;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class LineSequence implements Sequence<String> {
    public final Sequence<String> lines;

    public LineSequence(Sequence<String> lines) {
        this.lines = lines;
    }

    @Override
    public Iterator<String> iterator() { return lines.iterator(); }
}
