/*
 * Checks how an XMI reference behaves before and after it is bound to a model element. Unbound, it
 * answers with its reference type as name, null parent, null references and null compared
 * versions, and it ignores added references. Once bound through setModelElement, it passes name,
 * parent, references and text form on to that element. Equality follows the reference type while
 * unbound and the target once bound.
 */
package torvatra.model.oo.impl.xmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import torvatra.model.IModelElementReference;
import torvatra.model.TestElement;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelElementCompareStatus;

class AbstractXMIModelElementTest
{
    /** The smallest reference a caller writes. */
    static class Reference extends AbstractXMIModelElement<IModelElementReference>
    {
        private static final long serialVersionUID = 1L;

        /**
         * Takes the reference type, such as "uml:Class", which serves as the name until the
         * reference is bound.
         */
        Reference(String refType)
        {
            super(refType);
        }

        public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement element)
        {
            // Always reports no match; nothing in these tests compares references.
            return false;
        }
    }

    @Test
    void resolvesLaterToTheModelElement()
    {
        Reference reference = new Reference("uml:Class");
        TestElement other = new TestElement("Other");
        // Added before binding, this reference is dropped: after binding the list holds other only
        // once, though it was added twice.
        reference.addReference(other);
        assertEquals("uml:Class", reference.getName());
        assertEquals("<undef> (uml:Class)", reference.toString());
        assertNull(reference.getParent());
        assertNull(reference.getReferences());
        reference.addModelElementCompareResult(null);
        assertNull(reference.getComparedModelVersions());

        TestElement target = new TestElement("Order");
        TestElement parent = new TestElement("Package");
        target.setParent(parent);
        reference.setModelElement(target);
        reference.addReference(other);
        assertEquals("Order", reference.getName());
        assertSame(parent, reference.getParent());
        assertEquals(List.of(other), reference.getReferences());
        assertEquals("Order", reference.toString());

        // The clone keeps the bound name but has no parent.
        IModelElementReference clone = reference.clone();
        assertEquals("Order", clone.getName());
        assertNull(clone.getParent());
    }

    @Test
    void referencesOfOneTypeOrTargetAreEqual()
    {
        Reference first = new Reference("uml:Class");
        Reference second = new Reference("uml:Class");
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertNotEquals(first, new Reference("uml:Interface"));

        TestElement target = new TestElement("Order");
        first.setModelElement(target);
        // Binding only one of two equal references makes them differ; binding both to the same
        // target makes them equal again.
        assertNotEquals(first, second);
        second.setModelElement(target);
        assertEquals(first, second);
    }
}
