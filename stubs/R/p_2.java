// Stand-in name for the stdlib's merged sequence classes; kind 1 is kotlin.io.LinesSequence (private in the stdlib), whose
// lines are handed on from the public TextStreamsKt.lineSequence(reader).
package R;

import java.io.BufferedReader;
import java.util.Iterator;

import kotlin.io.TextStreamsKt;
import kotlin.sequences.Sequence;

public final class p_2 implements Sequence<String> {
    public final BufferedReader reader;

    public p_2(int kind, BufferedReader reader) {
        this.reader = reader;
    }

    @Override
    public Iterator<String> iterator() { return TextStreamsKt.lineSequence(reader).iterator(); }
}
