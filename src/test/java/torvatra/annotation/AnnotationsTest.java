/*
 * Checks by reflection that the service, validation, data-origin and cache annotations are kept at
 * run time with their values and defaults. The nested Annotated class carries them on the type, on
 * two fields and on a method; Derived declares nothing, so reading the service annotations through
 * it shows they are inherited. The last part builds one AnnotationElementInformation and reads a
 * parameter and its text back.
 */
package torvatra.annotation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.annotation.ElementType;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import torvatra.annotation.cache.Cacheable;
import torvatra.annotation.dto.NotNull;
import torvatra.annotation.dto.Size;
import torvatra.annotation.dto.ValidationConstraint;
import torvatra.annotation.service.BaseService;
import torvatra.annotation.service.BusinessService;
import torvatra.annotation.service.Permission;
import torvatra.annotation.service.Service;
import torvatra.annotation.service.SharedService;
import torvatra.annotation.service.WebService;

class AnnotationsTest
{
    /**
     * Each service annotation here is read back through Derived, and Permission through Annotated
     * itself.
     */
    @WebService(version = "2.1")
    @BusinessService(version = "1")
    @SharedService
    @BaseService
    @Permission(type = ElementType.class, functions = {"read", "write"})
    static class Annotated
    {
        // Three annotations on one field: NotNull without arguments to test its default message,
        // Size with only max, and DataOrigin with one database origin, one service origin and an
        // empty vendor array.
        @NotNull
        @Size(max = 5)
        @DataOrigin(database = @DatabaseDataOrigin(schema = "s", entity = "e", attribute = "a"),
                service = @ServiceDataOrigin(host = "h", service = "svc", version = "1", attribute = "b"),
                vendor = {})
        String name;

        // The container form holds two Size annotations, each leaving the other bound at its
        // default.
        @Size.List({@Size(min = 1), @Size(max = 3)})
        String code;

        @Cacheable(type = ElementType.class, name = "cache")
        void cached()
        {
        }
    }

    /**
     * Declares nothing of its own, so any annotation found on it must come through inheritance.
     */
    static class Derived extends Annotated
    {
    }

    @Test
    void serviceAnnotationsAreReadBackAndInherited()
    {
        assertEquals("2.1", Derived.class.getAnnotation(WebService.class).version());
        assertEquals("1", Derived.class.getAnnotation(BusinessService.class).version());
        assertTrue(Derived.class.isAnnotationPresent(SharedService.class));
        assertTrue(Derived.class.isAnnotationPresent(BaseService.class));
        // Each of the four service annotations is itself marked with Service.
        for (Class<?> type : List.of(WebService.class, BusinessService.class, SharedService.class, BaseService.class))
        {
            assertTrue(type.isAnnotationPresent(Service.class), type.getName());
        }
        Permission permission = Annotated.class.getAnnotation(Permission.class);
        assertEquals(ElementType.class, permission.type());
        assertArrayEquals(new String[] {"read", "write"}, permission.functions());
    }

    @Test
    void fieldAndMethodAnnotationsCarryTheirValuesAndDefaults() throws Exception
    {
        Field name = Annotated.class.getDeclaredField("name");
        // With no message given, NotNull yields its default message key.
        assertEquals("{ch.ofwi.service.annotation.validation.NotNull.message}", name.getAnnotation(NotNull.class).message());
        assertEquals(0, name.getAnnotation(Size.class).min());
        assertEquals(5, name.getAnnotation(Size.class).max());
        DataOrigin origin = name.getAnnotation(DataOrigin.class);
        assertEquals("e", origin.database()[0].entity());
        assertEquals("svc", origin.service()[0].service());
        assertEquals(0, origin.vendor().length);
        Size[] sizes = Annotated.class.getDeclaredField("code").getAnnotation(Size.List.class).value();
        assertEquals(1, sizes[0].min());
        // The first Size sets only min, so its max is the default Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, sizes[0].max());
        assertEquals(3, sizes[1].max());
        assertEquals("cache", Annotated.class.getDeclaredMethod("cached").getAnnotation(Cacheable.class).name());
        assertTrue(NotNull.class.isAnnotationPresent(ValidationConstraint.class));
        assertTrue(Size.class.isAnnotationPresent(ValidationConstraint.class));
        // Built from the Size annotation, the element name and a parameter map; its text is
        // expected to equal the annotation's own toString.
        AnnotationElementInformation info = new AnnotationElementInformation(name.getAnnotation(Size.class), "name",
                Map.of("max", List.of("5")));
        assertEquals(List.of("5"), info.getParameterValues("max"));
        assertEquals("" + name.getAnnotation(Size.class), info.toString());
    }
}
