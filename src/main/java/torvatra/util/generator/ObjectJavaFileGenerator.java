package torvatra.util.generator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import torvatra.util.encoding.Base64;

/**
 * Turns static data held in generated Java code back into objects: the data is a serialized
 * object, Base64 encoded so that the code can hold it in a String.
 */
public class ObjectJavaFileGenerator
{
    /**
     * the version number of the class
     */
    public static final String VERSION = "$Revision: 1.0 $";

    /**
     * Turns the prepared data back into the object.
     * 
     * @param preparedData
     *            the Base64 text of the serialized object.
     * @return the object.
     * @throws IOException
     *             if the data is no serialized object.
     * @throws ClassNotFoundException
     *             if the class of the object is unknown.
     */
    public Object convertObject(byte[] preparedData) throws IOException, ClassNotFoundException
    {
        byte[] bytes;
        try
        {
            bytes = Base64.getInstance().decode(preparedData);
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException("Invalid static data: " + e.getMessage(), e);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)))
        {
            return in.readObject();
        }
    }
}
