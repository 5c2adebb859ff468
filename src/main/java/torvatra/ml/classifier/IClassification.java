package torvatra.ml.classifier;

import java.io.Serializable;
import java.util.List;

/**
 * A classification is a simple data model, that stores all data of a classification.
 * 
 *
 * @param <T> the feature type
 * @param <K> the category type
 */
public interface IClassification<T extends Serializable, K extends Serializable>
{

	/*
	 * gets all features
	 */
	List<T> getFeatures();

	/*
	 * gets the probability for this category based on calculations
	 */
    float getProbability();

	/**
	 * The category that was trained, or the one that classification chose.
	 */
	K getCategory();
    
}
