package torvatra.model.compare;

/**
 * The result of comparing a model element with its counterpart of another model version.
 */
public interface IModelElementCompareResult
{
}
