/*
 * Lazy sequence that applies a transform function to each element of a source sequence as it is
 * iterated.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import java.util.Iterator;

/**
 * Nothing is computed when the sequence is built. Each iterator() call opens a new source
 * iterator, so the sequence can be iterated again only if the source allows it. For example,
 * source 1, 2, 3 with x -> x * 2 gives 2, 4, 6, each value computed only when next is called.
 */
public final class MappedSequence implements Sequence {
    public final Sequence source;
    public final Function1 transformer;

    public MappedSequence(Sequence sequence, Function1 transformer) {
        Intrinsics.checkParameterIsNotNull(sequence, "sequence");
        Intrinsics.checkParameterIsNotNull(transformer, "transformer");
        this.source = sequence;
        this.transformer = transformer;
    }

    /**
     * Static accessors used by the anonymous iterator to reach the outer instance's fields.
     */
    public static final Sequence getSource(MappedSequence instance) {
        return instance.source;
    }

    public static final Function1 getTransformer(MappedSequence instance) {
        return instance.transformer;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            public final Iterator sourceIterator = MappedSequence.getSource(MappedSequence.this).iterator();

            @Override
            public boolean hasNext() {
                // hasNext never calls the transformer, so checking has no side effects from the
                // transform.
                return sourceIterator.hasNext();
            }

            @Override
            public Object next() {
                // The transform runs again on every next call and its results are not cached; an
                // exception from it propagates to the caller.
                return MappedSequence.getTransformer(MappedSequence.this).invoke(sourceIterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
