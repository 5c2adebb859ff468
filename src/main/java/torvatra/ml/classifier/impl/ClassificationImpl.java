package torvatra.ml.classifier.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import torvatra.ml.classifier.IClassification;

/**
 * A classification: the features, the category and, for a result of classify, its probability.
 *
 * @param <T> the feature type
 * @param <K> the category type
 */
public class ClassificationImpl<T extends Serializable, K extends Serializable> implements IClassification<T, K>, Serializable
{
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The features, an own copy: forgetting a training undoes exactly these counts.
     */
    private final List<T> features;

    /**
     * The category.
     */
    private final K category;

    /**
     * The probability.
     */
    private final float probability;

    /**
     * Creates a training record, with a probability of 1.
     *
     * @param features the features
     * @param category the category
     */
    public ClassificationImpl(List<T> features, K category)
    {
        this(features, category, 1.0f);
    }

    /**
     * Creates a classification result.
     *
     * @param features the features
     * @param category the category
     * @param probability the probability
     */
    public ClassificationImpl(List<T> features, K category, float probability)
    {
        this.features = new ArrayList<T>(features);
        this.category = category;
        this.probability = probability;
    }

    /**
     * @see torvatra.ml.classifier.IClassification#getFeatures()
     */
    public List<T> getFeatures()
    {
        return features;
    }

    /**
     * @see torvatra.ml.classifier.IClassification#getProbability()
     */
    public float getProbability()
    {
        return probability;
    }

    /**
     * @see torvatra.ml.classifier.IClassification#getCategory()
     */
    public K getCategory()
    {
        return category;
    }
}
