package torvatra.util.generator;

import java.io.FileNotFoundException;
import java.io.IOException;

import torvatra.io.FileOutputResult;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelRepository;
import torvatra.parser.ParseException;
import torvatra.parser.language.LanguageFileParser;
import torvatra.util.ProgressMonitor;
import torvatra.util.StringHelper;
import torvatra.util.formatter.FileFormatter;

/**
 * This file manage and helps you to generate d.h. java source content.
 */
public class SourceContentManager<T, M extends IModelRepository>
{
    /**
     * the logger
     */
    private static Logger log = Logger.getLogger(SourceContentManager.class);

    /**
     * Default newline.
     */
    private static final String NEWLINE = "\r\n";

    /**
     * The content locator.
     */
    private SourceContentLocator locator = null;

    /**
     * The java parser.
     */
    private LanguageFileParser<M> parser = null;

    /**
     * The LogInformation object.
     */
    private LogInformation logInfo = null;

    /**
     set the maximum of parse errors. If the parser reach more then the value of syntax errors,
     he aborted the file read. Default is unlimited.
     */
    private int maxParseErrors;

    /**
     * The model repository of the parser instance.
     */
    private M parsedModel;

    /**
     * A given basePath to prepend in file names.
     */
    private String basePath;

    /**
     * Default constructor.
     * 
     * @param info
     *            the log information (for tracing).
     * @param parser
     *            the parser instance.
     */
    public SourceContentManager(LogInformation info, LanguageFileParser<M> parser)
    {
        super();
        this.logInfo = info;
        this.locator = new DefaultSourceContentLocator();
        // -1 means no limit was set here; the parser keeps its own setting until a positive value
        // comes in through setMaxParseErrors.
        this.maxParseErrors = -1;

        this.parser = parser;
        this.parsedModel = parser.getModelRepository();
        this.basePath = null;

        // The locator must be assigned first, because it is handed to the parser so that it loads
        // content from the same source as loadFile.
        if (parser != null)
        {
            // set the locator of the parser to us
            parser.setSourceContentLocator(locator);
        }
    }

    /**
     * Returns the given base path.
     * 
     * @return the base path.
     */
    public String getBasePath()
    {
        return basePath;
    }

    /**
     * Set the base path.
     * 
     * @param basePath
     *            the base path to set.
     */
    public void setBasePath(String basePath)
    {
        this.basePath = basePath;
    }

    /**
     * Sets the source content locator, also for the parser.
     * 
     * @param locator
     *            the locator to set.
     */
    public void setSourceContentLocator(SourceContentLocator locator)
    {
        // Both this manager and the parser get the new locator, so loadFile and the parser's own
        // loading use the same source.
        this.locator = locator;
        if (parser != null)
        {
            parser.setSourceContentLocator(locator);
        }
    }

    /**
     * @see torvatra.parser.language.LanguageFileParser#setVerbose(boolean)
     */
    public void setVerbose(boolean verbose)
    {
        parser.setVerbose(verbose);
    }

    /**
     set the maximum of parse errors. If the parser reach more then the value of syntax errors, he aborted the file
     read. Default is unlimited.
     @param max the maximum
     */
    public void setMaxParseErrors(int max)
    {
        this.maxParseErrors = max;
        // Only positive values reach the parser. Zero or a negative value is stored and returned
        // by the getter, but the parser keeps its previous limit.
        if (maxParseErrors > 0)
        {
            parser.setMaxParseErrors(max);
        }
    }

    /**
     get the maximum of parse errors. If the parser reach more then the value of syntax errors, he aborted the file
     read. Default is unlimited.
     @return the maximum
     */
    public int getMaxParseErrors()
    {
        return maxParseErrors;
    }

    /**
     * Parse the given files and return true if parsing is OK.
     */
    public boolean parse(String fileName)
    {
        return parse(fileName, (ProgressMonitor)null);
    }

    /**
     * Parse the given files and add a progress monitor (this could be <code>null</code>).
     */
    public boolean parse(String fileName, ProgressMonitor progressMonitor)
    {
        return parse(fileName, getParser(), progressMonitor);
    }

    /**
     * Creates the platform specific files of the logical object structure.
     * 
     * @param modelRep
     *            the model repository to transform in real java objects.
     * @throws IOException
     */
    public FileOutputResult createFiles(FileFormatter<T, M> formatter, M modelRep)
        throws IOException
    {
        // A missing formatter or model is not an error. The caller gets an empty result instead of
        // an exception.
        if (formatter == null || modelRep == null)
        {
            // nothing to do
            return new FileOutputResult();
        }

        // The formatter is called with null as its second argument.
        try
        {
            // write the given output
            return formatter.createFiles(modelRep, null);
        }
        catch (IOException e)
        {
            // The error is logged with the log information and then rethrown, so the caller still
            // sees the write failure.
            getLogger().warn(logInfo, "Error while writing files: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Creates the platform specific files of the logical object structure.
     * 
     * @param formatter
     *            the formatter to write the model repository of the parser.
     * @throws IOException
     */
    public void createFiles(FileFormatter<T, M> formatter)
        throws IOException
    {
        // The FileOutputResult from the delegate call is dropped; use the two-argument overload to
        // get it.
        createFiles(formatter, getModelRepository());
    }

    /**
     * This method returns the model repository of the parser instance.
     * 
     * @return the <code>IModelRepository</code> object.
     */
    protected M getModelRepository()
    {
        return this.parsedModel;
    }

    /**
     * This method returns the parser instance.
     * 
     * @return the <code>LanguageFileParser</code> object.
     */
    protected LanguageFileParser<M> getParser()
    {
        return this.parser;
    }

    /**
     * Returns the log information.
     * 
     * @return the log information.
     */
    protected LogInformation getLogInformation()
    {
        return this.logInfo;
    }

    /**
     * Returns basic information about this object.
     * 
     * @return Basic information about this object.
     */
    @Override
    public String toString()
    {
        String result;
        String name;

        // The result has two lines, each ending in CRLF: the class name with a colon, then a line
        // built to the same width with '-' as fill character.
        name = getClass().getName() + ":"; //$NON-NLS-1$
        result = name + NEWLINE;
        result = result + StringHelper.getFormatedStringWidth("", name.length(), '-', true) + NEWLINE; //$NON-NLS-1$
        return result;
    }

    /**
     * Parse the given files and add a progress monitor (this could be <code>null</code>).
     */
    protected boolean parse(String fileName, LanguageFileParser p, ProgressMonitor progressMonitor)
    {
        // This returns false on four paths: load failure, null content, ParseException, or errors
        // the parser collected without throwing. Only the load failure is logged at error level.
        Object content = null;
        try
        {
            content = loadFile(fileName);
        }
        catch (IOException e)
        {
            // could not load file
            log.error(getLogInformation(), "Could not load file: " + fileName, e); //$NON-NLS-1$
            return false;
        }

        // Only null content counts as "nothing to parse". Non-null content, even empty, is passed
        // on to the parser.
        if (content == null)
        {
            // empty file content, nothing to parse
            if (log.isDebugEnabled()) log.debug(getLogInformation(), "Empty file content, could not parse file: " + fileName); //$NON-NLS-1$
            return false;
        }

        try
        {
            // parse given content
            p.parse(fileName, content.toString(), progressMonitor);
        }
        catch (ParseException e)
        {
            // syntax error occurs
            log.debug(getLogInformation(), "Parser error occures: " + e.getMessage(), e); //$NON-NLS-1$
            return false;
        }

        // The parser can record syntax errors without throwing, so a clean return from parse does
        // not mean success.
        if (p.hasErrors())
        {
            // error occurs
            return false;
        }

        return true;
    }

    /**
     * Returns the logger instance.
     * 
     * @return The logger instance to log.
     */
    protected Logger getLogger()
    {
        return log;
    }

    /**
     * Load a file by name and returns the file content (binary or text).
     * 
     * @param name
     *            the file name (including the complete path).
     * @return the file content.
     * @throws FileNotFoundException
     *             If the file is not found.
     * @throws IOException
     *             If an error occurs.
     */
    protected Object loadFile(String name)
        throws FileNotFoundException, IOException
    {
        return locator.loadContent(name);
    }

    /**
     * Prepares the complete path of a file name using the base path.
     * 
     * @param fileName
     *            The file name for the file to create.
     * @return The complete path.
     */
    protected String prepareFilePath(String fileName)
    {
        String file = null;

        // A slash is added only when the base path does not already end with one. For example,
        // "src" + "A.java" gives "src/A.java", and "src/" + "A.java" gives the same. Without a
        // base path the name is used unchanged.
        if (basePath != null)
        {
            file = basePath;
            if (file != null && !file.endsWith("/")) //$NON-NLS-1$
            {
                file += "/"; //$NON-NLS-1$
            }
            file += fileName;
        }
        else
        {
            // no base path -> use given file name
            file = fileName;
        }

        return file;
    }

}
