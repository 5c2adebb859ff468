package torvatra.ml.classifier;

import java.io.Serializable;

import torvatra.ml.classifier.impl.BayesClassifierImpl;

/**
 * Factory to create a classifier.
 */
public class ClassifierFactory
{
    /**
     * Hide constructor, to ensure singleton pattern.
     */
    private ClassifierFactory()
    {
        // hide
    }

    /**
     * Returns the Factory instance.
     *
     * @return the Factory instance
     */
    public static ClassifierFactory getInstance()
    {
        // The holder class is initialised only on the first call, and the JVM's class
        // initialisation makes this lazy creation thread-safe without locking.
        return HOLDER.INSTANCE;
    }

    /**
     * The class that holds the instance (initialization on demand).
     */
    private static class HOLDER
    {
        /**
         * The instance.
         */
        static final ClassifierFactory INSTANCE = new ClassifierFactory();
    }

    /**
     * Creates a bayes classifier.
     *
     * @param <T> the type of each feature
     * @param <K> the category type
     * @param maxClassificationSize the maximum classification size
     * @return the classifier
     */
    public <T extends Serializable, K extends Serializable> IClassifier<T, K> createBayesClassifier(int maxClassificationSize)
    {
    	// Every call returns a new, independent classifier; the factory keeps no state of its own.
    	return new BayesClassifierImpl<T, K>(maxClassificationSize);
    }
}
