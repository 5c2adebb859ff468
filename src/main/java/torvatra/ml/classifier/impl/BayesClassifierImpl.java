package torvatra.ml.classifier.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import torvatra.ml.classifier.IClassification;

/**
 * Bayes naive classifier implementations.
 *
 * @param <T> the feature type
 * @param <K> the category type
 */
public class BayesClassifierImpl<T extends Serializable, K extends Serializable> extends AbstractClassifier<T, K>
{
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 2708597453053198708L;

    /**
     * Default constructor.
     * 
     * @param maxClassificationSize the maximum classification size
     */
    public BayesClassifierImpl(int maxClassificationSize)
	{
        super(maxClassificationSize);
	}

    /*
     * (non-Javadoc)
     * @see torvatra.ml.classifier.IClassifier#classify(java.util.List)
     */
	public IClassification<T, K> classify(List<T> features)
	{	
		SortedSet<IClassification<T, K>> probabilities = getCategoryProbabilities(features);
		
		// The set is ascending, so the last entry is the most probable category. It is null when
		// no category is known.
		return probabilities.size() > 0 ? probabilities.last() : null;
	}
	
    /**
     * Calculates the probability of each known category for the given features, sorted ascending by probability.
     *
     * @param features the features
     * @return the classifications per category
     */
	public SortedSet<IClassification<T, K>> getCategoryProbabilities(List<T> features)
	{
		SortedSet<IClassification<T, K>> probabilities = new TreeSet<IClassification<T, K>>(new Comparator<IClassification<T, K>>()
		{
			public int compare(IClassification<T, K> o1, IClassification<T, K> o2)
			{
				// Ties with different categories return -1 so the TreeSet keeps both instead of
				// dropping one as a duplicate.
				int toReturn = Float.compare(o1.getProbability(), o2.getProbability());
				
				if (toReturn == 0 && !o1.getCategory().equals(o2.getCategory()))
				{
					toReturn = -1;
				}
				
				return toReturn;
			}
		});
		
		// Only categories with a positive count are scored, so the total below is never 0 here.
		for (K category : getCategories())
		{
			probabilities.add(new ClassificationImpl<T, K>(features, category, calculateCategoryProbability(features, category)));
		}
		
		return probabilities;
	}
	
	/**
	 * Calculates the probabilty for a given category for a given set of features.
	 *
	 * @param features the features
	 * @param category the category
	 * @return the probability
	 */
	protected float calculateCategoryProbability(List<T> features, K category)
	{
		// The prior is the category's share of remembered classifications (3 of 4 gives 0.75),
		// multiplied by the feature likelihoods.
		return ((float)getCategoryCount(category) / (float)getCategoriesTotal()) * calculateFeaturesProbabilityProduct(features, category); 
	}

	/**
	 * Calculates the probability, as the product of all features for a given category.
	 *
	 * @param features the features
	 * @param category the category
	 * @return the probability
	 */
	protected float calculateFeaturesProbabilityProduct(Collection<T> features, K category)
	{
		// An empty feature list leaves the product at 1, so the result is the prior alone.
		float product = 1.0f;
		
		for (T feature : features)
		{
			// Many small factors can underflow a float to 0, which makes those categories tie.
			product *= calculateFeatureWeighedAverage(feature, category);
		}
		
		return product;
	}
	
}
