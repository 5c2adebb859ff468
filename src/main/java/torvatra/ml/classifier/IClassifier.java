package torvatra.ml.classifier;

import java.io.Serializable;
import java.util.List;

/**
 * The classifier is able to build up a learning system, which can associate features to a given category. After initialisation with
 * associations set {@link #train(Serializable, List)} ), the classifier is able to guess the category for a given set of features based
 * on its learned features to category associations {@link #classify(List)}.
 *
 * @param <T> the feature type
 * @param <K> the category type
 */
public interface IClassifier<T extends Serializable, K extends Serializable>
{

	/**
	 * The number of trained classifications kept before the oldest one is forgotten.
	 */
	int getMaxClassicicationSize();

	/**
	 * Each call is remembered as one classification and may later push out the oldest one.
	 */
	void train(K category, List<T> features);
	
	/**
	 * The shown implementation returns null when no category has been trained yet.
	 */
	IClassification<T, K> classify(List<T> features);

	/**
	 * Reset the association maps.
	 */
	void reset();

}
