/*
 * Checks that StaticClass rebuilds a Java-serialized object from Base64 text that may arrive in
 * several pieces, and that the whole text can also be passed to the constructor.
 */
package torvatra.util.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

class StaticClassTest
{
    @Test
    void dataAddedInPartsGivesTheObjectBack() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(new ArrayList<>(List.of("a", "b")));
        }
        // A serialized list is turned into Base64 text, which is split at character 10 and fed in
        // two parts.
        String text = Base64.getEncoder().encodeToString(bytes.toByteArray());
        StaticClass data = new StaticClass("LIST");
        data.addData(text.substring(0, 10));
        data.finishInputData();
        // Finishing after only part of the text yields no object, so getData stays null.
        assertNull(data.getData());
        data.addData(text.substring(10));
        // Once the rest is added, finishing again decodes the joined text into the list.
        data.finishInputData();
        assertEquals(List.of("a", "b"), data.getData());
        // After a successful finish, no more data is accepted.
        assertThrows(IllegalStateException.class, () -> data.addData("x"));
        assertEquals(List.of("a", "b"), new StaticClass("LIST", text).getData());
    }
}
