package torvatra.ml.classifier.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import torvatra.ml.classifier.IClassification;
import torvatra.ml.classifier.IClassifier;

/**
 * Abstract classifier implementation, that handles the basic classifier tasks.
 *
 * @param <T> the feature type
 * @param <K> the category type
 */
public abstract class AbstractClassifier<T extends Serializable, K extends Serializable> implements IClassifier<T, K>, Serializable
{
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 5504911666956811966L;

    /**
     * The intal capacity of the category map
     */
    private static final int INITIAL_CATEGORY_DICTIONARY_CAPACITY = 16;
    
	/**
	 * The initial feature map capacity
	 */
	private static final int INITIAL_FEATURE_DICTIONARY_CAPACITY = 32;
    
	/**
	 * The dictionary that contains the association of features to ctegory and their count.
	 */
	private Map<K, Map<T, Integer>> featureCountPerCategory;
	
	/**
	 * The dictionary the contains all features and the total number of occurrence for each feature. 
	 */
	private Map<T, Integer> totalFeatureCount;
	
	/**
	 * The dictionary that contains the category and the total number of occurrence for each category.
	 */
	private Map<K, Integer> totalCategoryCount;
	
	/**
	 * The queue that stores the classification, but only for a given number (see {@link #getMaxClassicicationSize()}).
	 */
    private Queue<IClassification<T, K>> memoryQueue;

    /**
     * The maximum classification size
     */
    private int maxClassificationSize;

    /**
     * Default constructor.
     *
     * @param maxClassificationSize the maximum classification size
     */
    public AbstractClassifier(int maxClassificationSize)
    {
        this.maxClassificationSize = maxClassificationSize;
        // All maps and the queue are created only in reset, so the constructor must call it before
        // any counting.
        reset();
    }

    /*
     * (non-Javadoc)
     * @see torvatra.ml.classifier.IClassifier#getMaxClassicicationSize()
     */
    public int getMaxClassicicationSize()
    {
        return maxClassificationSize;
    }

    /**
     * Sets the maximum classification size
     * 
     * @param maxSize the maximum classification size
     */
    protected void setMaxClassicicationSize(int maxSize)
    { 
        // Forgets the oldest classifications, with their counts, until the new maximum is kept.
        while (memoryQueue.size() > maxSize)
        {
            IClassification<T, K> toForget = memoryQueue.poll();
            for (T feature : toForget.getFeatures())
            {
                decrementFeature(feature, toForget.getCategory());
            }
            decrementCategory(toForget.getCategory());
        }
        
        maxClassificationSize = maxSize;
    }

	/*
	 * (non-Javadoc)
	 * @see torvatra.ml.classifier.IClassifier#train(K, java.util.List)
	 */
    public void train(K category, List<T> features)
    {
		// The features and category are wrapped into one object so that exactly this training can
		// be undone when it is forgotten.
		train(new ClassificationImpl<T, K>(features, category));
    }
    
    /**
     * Trains the classifier with the given classification.
     *
     * @param classification the classification
     */
    public void train(IClassification<T, K> classification)
    {
    	// Duplicates in the list are each counted, so a feature listed twice adds 2.
    	for (T feature : classification.getFeatures())
    	{
    		incrementFeature(feature, classification.getCategory());
    	}
    	
       	// A category is counted once per classification, however many features it has.
       	incrementCategory(classification.getCategory());
    	
       	// store in the memoryQueue, to forget them later by adding different classifications after the maximum size has been reached. 
        memoryQueue.offer(classification);

        // forget the oldest classification in the queue.
        // decrement the categories and features used by this classifification.
        if (memoryQueue.size() > maxClassificationSize)
        {
            // Oldest first. Offering and then removing at most one keeps the queue at the maximum
            // size. With a maximum of 2, the third training forgets the first. With 0, each
            // training is forgotten at once.
            IClassification<T, K> toForget = memoryQueue.remove();
            
            for (T feature : toForget.getFeatures())
        	{
        		// Decrementing with the stored features and category reverses exactly the
        		// increments made when it was trained.
        		decrementFeature(feature, toForget.getCategory());
        	}
            
            decrementCategory(toForget.getCategory());
        }
    }

    /*
     * (non-Javadoc)
     * @see torvatra.ml.classifier.IClassifier#reset()
     */
	public void reset()
	{
		// create and initialise the Maps, sets and lists
	    featureCountPerCategory = new HashMap<K, Map<T, Integer>>(INITIAL_CATEGORY_DICTIONARY_CAPACITY);
		// Reset discards every count and the memory. The capacities only size the new maps.
		totalFeatureCount = new HashMap<T, Integer>(INITIAL_FEATURE_DICTIONARY_CAPACITY);
		totalCategoryCount = new HashMap<K, Integer>(INITIAL_CATEGORY_DICTIONARY_CAPACITY);
	    memoryQueue = new LinkedList<IClassification<T, K>>();
	}
	
	/**
	 * Gets all Features of the train data.
	 * 
	 * @return all features
	 */
	protected Set<T> getFeatures()
	{
		// A live key view: it changes with later training or forgetting.
		return totalFeatureCount.keySet();
	}
	
	/**
	 * Gets all Categories of the train data.
	 * 
	 * @return all categories
	 */
	protected Set<K> getCategories()
	{
		return totalCategoryCount.keySet();
	}
	
	/**
	 * Gets the categories total.
	 * 
	 * @return the categories total
	 */
	protected int getCategoriesTotal()
	{
		// Each remembered classification adds exactly 1 to one category, so this sum equals the
		// number of classifications currently held.
		int toReturn = 0;
		
		for (Integer i : totalCategoryCount.values())
		{
			toReturn += i;
		}
		
		return toReturn;
	}
	
	/**
	 * Increment the feature of the given category in the feature dictionary. Gets/creates the category in the category feature
	 * dictionary and gets/creates the feature and increments its value.
	 *
	 * @param feature the feature
	 * @param category the category
	 */
	protected void incrementFeature(T feature, K category)
	{
		Integer count;
		Map<T, Integer> features = featureCountPerCategory.get(category);
		
		if (features == null)
		{
			// The per-category feature map is created on the first feature seen for that category.
			featureCountPerCategory.put(category, new HashMap<T, Integer>(INITIAL_FEATURE_DICTIONARY_CAPACITY));
			features = featureCountPerCategory.get(category);
		}
		
		count = features.get(feature);
		
		if (count == null)
		{
			// A missing count starts at 0, so the first occurrence stores 1.
			features.put(feature, 0);
			count = features.get(feature);
		}
		
		features.put(feature, ++count);
		
		count = totalFeatureCount.get(feature);
		
		if (count == null)
		{
			totalFeatureCount.put(feature, 0);
			count = totalFeatureCount.get(feature);
		}
		
		// The total counts a feature across all categories, so it equals the sum of its
		// per-category counts.
		totalFeatureCount.put(feature, ++count);
	}
	
	/**
	 * Increment the category in the category feature dictionary.
	 *
	 * @param category the category
	 */
	protected void incrementCategory(K category)
	{
		Integer count = totalCategoryCount.get(category);
		
		if (count == null)  
		{
			totalCategoryCount.put(category, 0);
			count = totalCategoryCount.get(category);
		}
		
		totalCategoryCount.put(category, ++count);
	}
	
	/**
	 * Decrement the feature of the given category in the feature dictionary. Gets the category in the category feature
	 * dictionary and gets the feature and decrements its value.
	 *
	 * @param feature the feature
	 * @param category the category
	 */
	protected void decrementFeature(T feature, K category)
	{
		Integer count;
		Map<T, Integer> features = featureCountPerCategory.get(category);
		
		if (features == null)   
		{
			// An unknown category has nothing to undo.
			return;
		}
		
		count = features.get(feature);
		
		if (count == null)
		{
			return;
		}
		
		// A count that would reach 0 is removed rather than stored. This way key sets list only
		// features with a positive count, and an empty category map is dropped.
		if (count == 1)
		{
			features.remove(feature);
			
			if (features.size() == 0)
			{
				featureCountPerCategory.remove(category);
			}
		}
		else
		{
			features.put(feature, --count);
		}
		
		count = totalFeatureCount.get(feature);
		
		if (count == null)
		{
			return;
		}
		
		if (count == 1)
		{
			// The same rule applies here, so getFeatures no longer lists a fully forgotten
			// feature.
			totalFeatureCount.remove(feature);
		}
		else
		{
			totalFeatureCount.put(feature, --count);
		}
	}
	
	/**
	 * Decrements the category in the category feature dictionary.
	 *
	 * @param category the category
	 */
	protected void decrementCategory(K category)
	{
		Integer count = totalCategoryCount.get(category);
		
		if (count == null)  
		{	
			return;
		}
		
		if (count == 1)
		{
			// A category whose count reaches 0 is removed, so classify stops proposing it.
			totalCategoryCount.remove(category);
		}
		else
		{
			totalCategoryCount.put(category, --count);
		}
	}
	
	/**
	 * Gets the count value for a given feature in a given category.
	 *
	 * @param feature the feature
	 * @param category the category
	 * @return the count value
	 */
	protected int getFeatureCount(T feature, K category)
	{
		Map<T, Integer> features = featureCountPerCategory.get(category);
		
		if (features == null)
		{
			return 0;
		}
		
	    Integer count = features.get(feature);
	    
	    // A missing feature or category counts as 0.
	    return count == null ? 0 : count;
	}
	
	/**
	 * Gets the count value for a given feature.
	 *
	 * @param feature the feature
	 * @return the count
	 */
	protected int getFeatureCount(T feature)
	{
	    Integer count = totalFeatureCount.get(feature);
	    
	    return count == null ? 0 : count;
	}
	
	/**
	 * Gets the count value for a given category.
	 *
	 * @param category the category
	 * @return the count
	 */
	protected int getCategoryCount(K category)
	{
	    Integer count = totalCategoryCount.get(category);
	    
	    return count == null ? 0 : count;
	}
	
	/**
	 * Calculates and returns the weighed average of the given feature in the given category.
	 *
	 * @param feature the feature
	 * @param category the category
	 * @return the weighed average
	 */
	protected float calculateFeatureWeighedAverage(T feature, K category)
	{
		// Weight 1 means the assumed probability counts as much as one observation.
		return calculateFeatureWeighedAverage(feature, category, 1.0f);
	}
	
	/**
	 * Calculates and returns the weighed average of the given feature in the given category. The weight affects to how much the
	 * calculated probability for of the feature will be included.
	 *
	 * @param feature the feature
	 * @param category the category
	 * @param weight the weight of the feature
	 * @return the weighed average
	 */
	protected float calculateFeatureWeighedAverage(T feature, K category, float weight)
	{
		// Without evidence, a feature is assumed to be 50% likely.
		return calculateFeatureWeighedAverage(feature, category, weight, 0.5f);
	}
	
	/**
	 * Calculates and returns the weighed average of the given feature in the given category. The weight affects to how much the
	 * calculated probability for of the feature will be included, and the assumed probability for the assumption of the weighted
	 * average before the given feature occurrence in the defined category has been taken into account.
	 *
	 * @param feature the feature
	 * @param category the category
	 * @param weight the weight of the feature
	 * @param assumedProbability the assumed probability (default is 0.5f: 50%)
	 * @return the weighed average
	 */
	protected float calculateFeatureWeighedAverage(T feature, K category, float weight, float assumedProbability)
	{
		float basicProbability = calculateFeatureProbability(feature, category);
		Integer totals = totalFeatureCount.get(feature);

		if (totals == null)  
		{
			totals = 0;
		}
		
		// Blends the assumption with the observed share. For example, a feature seen 3 times, 2 of
		// them in the category: (1*0.5 + 3*(2/3)) / (1+3) = 0.625. An unseen feature gives exactly
		// the assumed probability, so it does not zero a product. With weight 0 and an unseen
		// feature this is 0/0, NaN.
		return ((weight * assumedProbability) + (totals * basicProbability)) / (weight + totals);
	}
	
	/**
	 * Calculates and returns the probability of the given feature in the given category.
	 *
	 * @param feature the feature
	 * @param category the category
	 * @return the probability
	 */
	protected float calculateFeatureProbability(T feature, K category)
	{
		float featureCount = getFeatureCount(feature);
		
		// Avoids dividing by zero for a feature never trained.
		if (featureCount == 0)
		{
			return 0;
		}
		
		// The share of the feature's occurrences that fall in this category; 2 of 3 gives about
		// 0.667.
		return (float)getFeatureCount(feature, category)/getFeatureCount(feature);
	}
}
