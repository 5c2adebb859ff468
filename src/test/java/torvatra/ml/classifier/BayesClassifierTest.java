/*
 * Checks the Bayes classifier from ClassifierFactory. It gives no answer before any training, and
 * it picks a category and probability for a feature list. It also reports per-category
 * probabilities and limits how many trainings it keeps, both when new trainings exceed the limit
 * and when the limit is lowered afterwards. Most tests share the fixture built by trained: one
 * "spam" and one "ham" training of two features each.
 */
package torvatra.ml.classifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.junit.jupiter.api.Test;

import torvatra.ml.classifier.impl.BayesClassifierImpl;

class BayesClassifierTest
{
    private static IClassifier<String, String> trained(int maxSize)
    {
        IClassifier<String, String> classifier = ClassifierFactory.getInstance().createBayesClassifier(maxSize);
        // A mutable list and an immutable one are handed in, so train must accept both kinds.
        classifier.train("spam", new ArrayList<String>(List.of("a", "b")));
        classifier.train("ham", List.of("c", "d"));
        return classifier;
    }

    @Test
    void classifyBeforeTrainingGivesNull()
    {
        assertNull(ClassifierFactory.getInstance().<String, String>createBayesClassifier(10).classify(List.of("a")));
    }

    @Test
    void classifiesByTheTrainedFeatures()
    {
        IClassifier<String, String> classifier = trained(10);
        IClassification<String, String> spam = classifier.classify(List.of("a"));
        assertEquals("spam", spam.getCategory());
        // Given feature "a", the test expects 0.375 for "spam" and, below, 0.125 for "ham";
        // classify returns the higher one.
        assertEquals(0.375f, spam.getProbability(), 1e-6);
        assertEquals(List.of("a"), spam.getFeatures());
        assertEquals("ham", classifier.classify(List.of("c", "x")).getCategory());
        // getCategoryProbabilities is reached through the implementation class. Its sorted set
        // holds one entry per trained category, and first() gives the lowest probability here.
        SortedSet<IClassification<String, String>> all = ((BayesClassifierImpl<String, String>) classifier)
                .getCategoryProbabilities(List.of("a"));
        assertEquals(2, all.size());
        assertEquals("ham", all.first().getCategory());
        assertEquals(0.125f, all.first().getProbability(), 1e-6);
    }

    @Test
    void forgetsTheOldestTrainingPastTheMaximumAndResetForgetsAll()
    {
        IClassifier<String, String> classifier = ClassifierFactory.getInstance().createBayesClassifier(1);
        List<String> features = new ArrayList<String>(List.of("a", "b"));
        classifier.train("spam", features);
        // Clearing the caller's list after training checks that the outcome does not depend on
        // that list staying intact.
        features.clear();
        // With a maximum of one, this training pushes out the "spam" one. Feature "a" is then
        // unknown, only "ham" remains, and it is expected at 0.5.
        classifier.train("ham", List.of("c"));
        IClassification<String, String> result = classifier.classify(List.of("a"));
        assertEquals("ham", result.getCategory());
        assertEquals(0.5f, result.getProbability(), 1e-6);
        assertTrue(((BayesClassifierImpl<String, String>) classifier).getCategoryProbabilities(List.of("a")).size() == 1);
        classifier.reset();
        assertNull(classifier.classify(List.of("c")));
    }

    @Test
    void loweringTheMaximumForgetsTheOldestTrainings()
    {
        // The anonymous subclass trains and lowers the maximum inside its initializer, during
        // construction. Going from 10 to 1 keeps only the newest training, "ham".
        BayesClassifierImpl<String, String> classifier = new BayesClassifierImpl<String, String>(10)
        {
            {
                train("spam", List.of("a"));
                train("ham", List.of("c"));
                setMaxClassicicationSize(1);
            }
        };
        assertEquals(1, classifier.getMaxClassicicationSize());
        assertEquals(1, classifier.getCategoryProbabilities(List.of("a")).size());
        assertEquals("ham", classifier.classify(List.of("a")).getCategory());
    }
}
