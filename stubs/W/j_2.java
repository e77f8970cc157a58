// Stand-in name for the stdlib's merged kotlin.sequences.FilteringSequence / TransformingSequence: kind 1 is
// SequencesKt.filter(seq, fn), kind 2 is SequencesKt.map(seq, fn).
package W;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class j_2 implements Sequence<Object> {
    public final Sequence<Object> sequence;

    public j_2(Sequence sequence, Function1 function, int kind) {
        this.sequence = kind == 1 ? SequencesKt.filter(sequence, function) : SequencesKt.map(sequence, function);
    }

    @Override
    public Iterator<Object> iterator() { return sequence.iterator(); }
}
