package torvatra.util.generator;

import java.io.IOException;

/**
 * This class is data object to save static data into the source.
 */
public class StaticClass
{
    /**
     * the version number of the class
     */
    public static final String VERSION = "$Revision: 1.5 $";

    /**
     * The name of the static data.
     */
    private String name;

    /**
     * The prepared data for parsing.
     */
    private String preparedData;

    /**
     * The deserialized data.
     */
    private Object data;

    /**
     * Constructor to create a new dummy instance.
     * 
     * @param name
     *            the name for the static data.
     */
    public StaticClass(String name)
    {
        super();
        this.name = name;
        this.data = null;
        // Starts empty rather than null, so addData can always append with +=.
        this.preparedData = "";
    }

    /**
     * Constructor to create a new instance with data.
     * 
     * @param name
     *            the name for the static data.
     * @param preparedData
     *            the prepared data for the given data.
     */
    public StaticClass(String name, String preparedData)
    {
        this(name);
        addData(preparedData);
        finishInputData();
    }

    /**
     * Appends more data to set and prepare.
     * 
     * @param newData
     *            the new prepared data.
     */
    public void addData(String newData)
    {
        // Data can be appended only while no converted object exists. Once finishInputData has
        // succeeded, any further addData throws.
        if (this.data != null)
        {
            throw new IllegalStateException();
        }
        this.preparedData += newData;
    }

    /**
     * Finishes the input for this static data.
     */
    public void finishInputData()
    {
        ObjectJavaFileGenerator objGen = new ObjectJavaFileGenerator();
        try
        {
            // The bytes come from the platform default charset. If conversion fails, data stays
            // null, so addData and another finishInputData remain possible.
            data = objGen.convertObject(preparedData.getBytes());
        }
        catch (IOException e)
        {
            // data stays unset
        }
        catch (ClassNotFoundException e)
        {
            // data stays unset
        }
    }

    /**
     * Returns the data.
     * 
     * @return the data.
     */
    public Object getData()
    {
        return data;
    }

    /**
     * Returns the name of the static data instance.
     * 
     * @return the name of the static data instance.
     */
    public String getName()
    {
        return name;
    }
}
