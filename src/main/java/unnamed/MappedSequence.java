package unnamed;

import java.util.Iterator;

public final class MappedSequence implements ElementSequence {
    public final ElementSequence source;
    public final ElementTransform transformer;

    public MappedSequence(ElementSequence sequence, ElementTransform transformer) {
        Checks.checkParameterIsNotNull(sequence, "sequence");
        Checks.checkParameterIsNotNull(transformer, "transformer");
        this.source = sequence;
        this.transformer = transformer;
    }

    public static final ElementSequence getSource(MappedSequence instance) {
        return instance.source;
    }

    public static final ElementTransform getTransformer(MappedSequence instance) {
        return instance.transformer;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            public final Iterator sourceIterator = MappedSequence.getSource(MappedSequence.this).iterator();

            @Override
            public boolean hasNext() {
                return sourceIterator.hasNext();
            }

            @Override
            public Object next() {
                return MappedSequence.getTransformer(MappedSequence.this).invoke(sourceIterator.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
