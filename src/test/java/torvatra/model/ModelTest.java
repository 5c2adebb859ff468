/*
 * Checks three model helpers. ModelType has a file extension, a parent chain and a text form.
 * ModelGeneratorResult logs each added message with the calling stack, collects messages per
 * ErrorType, merges another result's messages and changes, and formats them wrapped to a width.
 * UniqueModelElement wraps an element, appends the depth of its identifier chain to the name, and
 * passes parent, read-only and comparison calls to the wrapped element.
 */
package torvatra.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import torvatra.logger.LogRecords;
import torvatra.model.ModelGeneratorResult.ErrorType;
import torvatra.model.UniqueModelElement.UniqueModelIdentifier;
import torvatra.model.compare.ModelElementCompareStatus;

class ModelTest
{
    @Test
    void modelTypesKnowExtensionAndParent()
    {
        assertEquals(".java", ModelType.JAVA.getFileExtension());
        assertSame(ModelType.OO, ModelType.JAVA.getParent());
        assertTrue(ModelType.JAVA.isParent(ModelType.OO));
        assertFalse(ModelType.OO.isParent(ModelType.JAVA));
        // A null parent counts as a match, as asserted for WSDL.
        assertTrue(ModelType.WSDL.isParent(null));
        assertEquals("JAVA(.java, child of OO)", ModelType.JAVA.toString());
        assertEquals("OO(.java)", ModelType.OO.toString());
    }

    @Test
    void generatorResultCollectsMessagesAndChanges()
    {
        // The supplier gives the name "gen", which prefixes each logged message as "[gen]".
        ModelGeneratorResult result = new ModelGeneratorResult(() -> "gen");
        assertFalse(result.hasErrors());
        assertEquals("", result.getErrorsAsString(ErrorType.ERROR, 40));
        // LogRecords collects records logged by ModelGeneratorResult only while the try block is
        // open. The log text names the method that added the message and the test method that
        // called it.
        try (LogRecords log = new LogRecords(ModelGeneratorResult.class))
        {
            result.addInfo("info text");
            result.addWarn("warn text", new IllegalStateException("bad state"));
            assertTrue(log.records.get(0).getMessage().startsWith("[gen] Added INFO: info text\n"), log.records.get(0).getMessage());
            assertTrue(log.records.get(0).getMessage().contains(
                    "==>occurred: torvatra.model.ModelGeneratorResult.addMessage:"));
            assertTrue(log.records.get(0).getMessage().contains(ModelTest.class.getName() + ".generatorResultCollectsMessagesAndChanges:"));
        }
        assertTrue(result.hasErrors(ErrorType.INFO));
        assertFalse(result.hasErrors(ErrorType.ERROR));
        assertEquals(List.of("info text"), result.getErrors(ErrorType.INFO));
        // A warning with an exception stores the text, then the exception message, then the stack
        // trace, each on its own line.
        assertTrue(result.getErrors(ErrorType.WARN).get(0).startsWith("warn text\nEXCEPTION: bad state\njava.lang.IllegalStateException: bad state"));

        ModelGeneratorResult other = new ModelGeneratorResult(null);
        other.addError("first error");
        other.addError("a second error that is long enough to wrap");
        TestElement element = new TestElement("Order");
        other.addChange("b", element);
        // Changes are added with key "b" before "a", yet the keys come back as "a", "b", so the
        // change map is ordered by key.
        other.addChange("a", element);
        result.addResult(other);
        assertEquals(List.of("first error", "a second error that is long enough to wrap"), result.getErrors(ErrorType.ERROR));
        assertEquals(List.of("a", "b"), List.copyOf(result.getChanges().keySet()));
        // At width 40 the prefix " +ERROR  -" takes 10 columns. "a second error that is long"
        // brings the line to 37, and adding " enough" would reach 44, so the rest wraps onto a
        // line indented by 10 spaces.
        assertEquals(" +ERROR  -first error\n"
                + "         -a second error that is long\n"
                + "          enough to wrap\n", result.getErrorsAsString(ErrorType.ERROR, 40));
    }

    @Test
    void uniqueElementNumbersTheWrappedElement()
    {
        TestElement element = new TestElement("Name");
        UniqueModelIdentifier first = new UniqueModelIdentifier();
        // Each identifier built on another counts one more, so wrapping first twice gives 3 and
        // the name "Name3". A lone identifier, as two lines below, leaves the name unnumbered,
        // just like null.
        UniqueModelIdentifier third = new UniqueModelIdentifier(new UniqueModelIdentifier(first));
        UniqueModelElement<TestElement> plain = new UniqueModelElement<>(element, null);
        UniqueModelElement<TestElement> numbered = new UniqueModelElement<>(element, third);
        assertEquals("Name", plain.getName());
        assertEquals("Name3", numbered.getName());
        assertEquals("Name", new UniqueModelElement<>(element, new UniqueModelIdentifier()).getName());

        TestElement parent = new TestElement("Parent");
        // setParent reaches the wrapped element and returns its previous parent, null here.
        assertNull(numbered.setParent(parent));
        assertSame(parent, element.getParent());
        numbered.readOnly();
        assertTrue(element.isReadOnly());
        assertTrue(numbered.compareModel(ModelElementCompareStatus.CHANGED, new TestElement("Name")));

        // Equality compares the wrapped element and the identifier depth, not the identifier
        // instance.
        assertEquals(numbered, new UniqueModelElement<>(element, new UniqueModelIdentifier(new UniqueModelIdentifier(first))));
        assertNotEquals(numbered, plain);
        assertNotEquals(numbered, new UniqueModelElement<>(new TestElement("Other"), third));

        // The clone holds a copy of the wrapped element and keeps the number, and its parent is
        // null, matching TestElement.clone, which clears it.
        UniqueModelElement<TestElement> clone = numbered.clone();
        assertNotSame(element, clone.getModelElement());
        assertEquals("Name3", clone.getName());
        assertNull(clone.getParent());
    }
}
