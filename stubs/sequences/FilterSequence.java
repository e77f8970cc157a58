// Plain stand-in for kotlin.sequences.TransformingSequence, whose fields are private: source and transform as
// AssetUrlMapper reads them. text.StringUtils.lineSequence gives one whose source yields whole lines and whose
// transform hands each line on unchanged.
package sequences;

public final class FilterSequence {
    public final Object source;
    public final Object transform;

    public FilterSequence(Object source, Object transform) {
        this.source = source;
        this.transform = transform;
    }
}
