package torvatra.model.compare;

/**
 * The status of a model element found by comparing two versions of a model.
 */
public enum ModelElementCompareStatus
{
    /** The element is new in the compared version. */
    ADDED,
    /** The element is gone in the compared version. */
    REMOVED,
    /** The element differs between the versions. */
    CHANGED,
    /** The element is the same in both versions. */
    UNCHANGED
}
