// Stand-in name for kotlin.sequences.ConstrainedOnceSequence: new a_2(seq) is SequencesKt.constrainOnce(seq).
package f0;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class a_2 implements Sequence<Object> {
    public final Sequence<Object> sequence;

    public a_2(Sequence sequence) {
        this.sequence = SequencesKt.constrainOnce(sequence);
    }

    @Override
    public Iterator<Object> iterator() { return sequence.iterator(); }
}
