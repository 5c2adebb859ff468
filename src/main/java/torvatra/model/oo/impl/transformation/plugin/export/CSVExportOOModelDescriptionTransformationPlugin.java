/*
 * Collects one table per triggered stereotype and, once traversal ends, writes all of them as one
 * semicolon-separated file. The base class calls prepareOutputFile before each exported type, to
 * create or look up that stereotype's table and get a starting row. It then calls storeDescription
 * once per type, method, parameter, return value, constraint, enum value or attribute, and each
 * call fills one row and returns the next row number. The content map is shared by these calls and
 * by endTraverseModel, so initialize must run before any of them.
 */
package torvatra.model.oo.impl.transformation.plugin.export;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import torvatra.logger.LogInformation;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelVersion;
import torvatra.model.IStereotype;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.base.IDependency;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.resource.Configurator;
import torvatra.resource.TempFileManager;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;
import torvatra.util.TableContent;

/**
 * Plugin for exporting the model description as CSV file.
 */
public class CSVExportOOModelDescriptionTransformationPlugin
        extends AbstractExportOOModelDescriptionTransformationPlugin
{
    // the timestamp format
    private static final String TIMESTAMP_FORMAT = "dd.MM.yyyy HH:mm:ss";

    // standard starting column
    private static final int START_COLUMN = 1;

    // maximum indentation level
    private static final int MAX_INDENT = 10;

    // some additional columns (key = title, value = comment)
    private Properties additionalColumns;

    // current sheet content
    private Map<IStereotype, TableContent> content = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean initialize(IModelConfiguration modelConfiguration_p, PluginConfiguration pluginConfiguration_p, boolean verbose_p,
            LogInformation logInformation_p)
    {
        boolean initialized = super.initialize(modelConfiguration_p, pluginConfiguration_p, verbose_p, logInformation_p);

        // Only the number of these properties is used below, to set how many extra cells follow
        // the description column in each row.
        additionalColumns = Configurator.getSubConfig(getPluginConfiguration().getProperties(), "addColumn.", true);

        // A new map on each initialize means each run starts with no tables; prepareOutputFile and
        // storeDescription depend on it being non-null.
        content = new NaturalOrderMap<IStereotype, TableContent>();

        return initialized;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endTraverseModel(IModelFilter inputFilter_p, IModelFilter outputFilter_p, IModelRepositories inputModels_p,
            IModelRepositories outputModels_p, IOOModelRepository currentInputModel_p, ModelTransformationResult modelTransformationResult_p)
    {
        // The base traversal ends first, so every table is complete before the file is written.
        super.endTraverseModel(inputFilter_p, outputFilter_p, inputModels_p, outputModels_p, currentInputModel_p, modelTransformationResult_p);

        IModelInformation inputModelInfo = currentInputModel_p.getModelInformation();

        // init output file
        String outputFileName = createOutputFilename(inputModelInfo);

        // The pattern gives day.month.year and a 24-hour time, used only for the Date line.
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
        // Joins the number and the label with " / " when both exist, e.g. number 1.2 and label
        // beta give "1.2 / beta"; a label alone is written without the separator.
        String version = "";
        IModelVersion modelVersion = inputModelInfo.getVersion();
        if (modelVersion != null)
        {
            if (modelVersion.getVersionNumber() != null)
            {
                version += modelVersion.getVersionNumber().toString();
            }
            if (modelVersion.getVersionLabel() != null)
            {
                if (version.length() > 0)
                {
                    version += " / ";
                }
                version += modelVersion.getVersionLabel().toString();
            }
        }

        // header for all exported classes
        StringBuilder outputContent = new StringBuilder();
        outputContent.append("Description of the oo model.\n");
        outputContent.append("Author: " + inputModelInfo.getAuthor() + "\n");
        outputContent.append("Version: " + version + "\n");
        // The Date value stays empty when there is no version or the version has no date.
        outputContent.append("Date: "
                + ((modelVersion != null && modelVersion.getDate() != null) ? format.format(modelVersion.getDate()) : "") + "\n");
        outputContent.append("Name: " + inputModelInfo.getModelName() + "\n");
        outputContent.append("Filename: " + inputModelInfo.getFileName() + "\n");
        // Separator-only line between the header block and the column titles.
        outputContent.append(";;;\n");
        // The titles follow the columns that storeDescription fills.
        outputContent.append("Name;Datatype;Dependencies;Description;\n");

        // create output file
        TempFileManager.getInstance().append(outputFileName, outputContent.toString());

        // store all tables
        for (TableContent tableContent : content.values())
        {
            // prepare the default number of columns
            int columnMaxSize = START_COLUMN;

            // create new document
            outputContent = new StringBuilder();

            // put table
            Iterator<Map<String, ? extends Object>> it = tableContent.rowIterator();
            while (it.hasNext())
            {
                Map<String, ? extends Object> rowContent = it.next();
                if (rowContent != null)
                {
                    // The entry count, reduced by one after the cells are written, decides the
                    // line break: a row with four entries gives 3, so a newline follows it.
                    int rowCounter = rowContent.size();
                    int columnNumber = 0;
                    for (String name : rowContent.keySet())
                    {
                        Object c = rowContent.get(name);
                        // A null cell still writes its separator, so the later cells keep their
                        // column positions.
                        if (c == null)
                        {
                            outputContent.append(";");
                        }
                        else
                        {
                            String cell = c.toString();
                            // A cell holding the separator, a quote or a line break is quoted, with
                            // its quotes doubled, so that it stays one cell.
                            if (cell.contains(";") || cell.contains("\"") || cell.contains("\n") || cell.contains("\r"))
                            {
                                // Example: the value a"b;c is written as "a""b;c"; so it parses
                                // back as a single field.
                                cell = "\"" + cell.replace("\"", "\"\"") + "\"";
                            }
                            outputContent.append(cell + ";");
                        }
                        columnNumber++;
                    }
                    rowCounter--;

                    // set maximum size
                    if (columnNumber > columnMaxSize)
                    {
                        // Tracks the widest row seen so far in this table, starting from
                        // START_COLUMN, so later null rows can be padded to that width.
                        columnMaxSize = columnNumber;
                    }

                    if (rowCounter > 0)
                    {
                        // create new row
                        outputContent.append("\n");
                    }
                }
                else
                {
                    // empty row
                    for (int i = 0; i < columnMaxSize; i++)
                    {
                        // A null row becomes separators only; after a row of five cells it is
                        // written as ";;;;;" and a line break.
                        outputContent.append(";");
                    }
                    if (columnMaxSize > 0)
                    {
                        outputContent.append("\n");
                    }
                }
            }

            // create output file
            TempFileManager.getInstance().append(outputFileName, outputContent.toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int prepareOutputFile(IModelInformation inputModelInfo_p, IStereotype stereotype_p, IType inputType_p,
            ModelTransformationResult modelTransformationResult_p)
    {
        // get current sheet content
        TableContent tableContent = content.get(stereotype_p);
        if (tableContent != null)
        {
            // An existing table returns its current row count unchanged. exportType writes the
            // type row at this value and later rows at each returned value plus one.
            return tableContent.getRowCount();
        }

        // create sheet content
        tableContent = new TableContent();
        content.put(stereotype_p, tableContent);

        // The +1 matches the row_p - 1 index used in addDataToSheet, so the first row of a new
        // table is stored at index getRowCount().
        return tableContent.getRowCount() + 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int storeDescription(IModelInformation inputModelInfo_p, IStereotype stereotype_p, String name_p, String dataType_p,
            String description_p, List<IDependency> dependencyList_p, int row_p, int indentLevel_p, boolean dataFont_p, boolean bigFont_p,
            boolean bold_p, boolean italic_p)
    {
        String desc = "";
        if (description_p != null)
        {
            desc = description_p;
        }

        int indentation = indentLevel_p;
        // Clamps the level to 0..MAX_INDENT, e.g. level 2 gives an indent four wide and level 15
        // is cut to 10, giving twenty.
        if (indentation < 0)
        {
            indentation = 0;
        }
        if (indentation >= MAX_INDENT)
        {
            indentation = MAX_INDENT;
        }

        // create indent
        String indent = StringHelper.getFormatedStringWidthLeft("", 2 * indentation, ' ');

        // add name
        addDataToSheet(stereotype_p, indent + name_p, START_COLUMN + 0, row_p);

        // add data type
        addDataToSheet(stereotype_p, (dataType_p == null) ? "" : dataType_p, START_COLUMN + 1, row_p);

        // add dependencies
        String dependencyContent = OOPluginHelper.getInstance().getDependenyList(dependencyList_p, null, ", ", true);
        // Dependencies are joined with ", " into the third data column; the name, data type and
        // description go to columns 1, 2 and 4, because START_COLUMN is 1.
        addDataToSheet(stereotype_p, dependencyContent, START_COLUMN + 2, row_p);

        // add description
        addDataToSheet(stereotype_p, desc, START_COLUMN + 3, row_p);

        // additional columns
        if (additionalColumns != null)
        {
            // Extra columns follow the description, e.g. i = 1 targets column 5 (3 + 1 +
            // START_COLUMN).
            for (int i = 1; i <= additionalColumns.size(); i++)
            {
                // add empty column content
                addDataToSheet(stereotype_p, "", 3 + i + START_COLUMN, row_p);
            }
        }

        // return the next row
        TableContent tableContent = content.get(stereotype_p);
        // Moves the table on to a new row and returns its row count; callers add one to that value
        // before storing the next element.
        tableContent.newRow();
        return tableContent.getNumberOfRows();
    }

    /**
     * Create the output file name for this generator.
     * 
     * @param modelInfo_p
     *            the model information
     * @return the output file name
     */
    private String createOutputFilename(IModelInformation modelInfo_p)
    {
        // Strips the directory and the last extension; idx > 0 keeps a name that only starts with
        // a dot, such as ".model", whole.
        String pathName = new File(modelInfo_p.getFileName()).getName();
        int idx = pathName.lastIndexOf('.');
        if (idx > 0)
        {
            pathName = pathName.substring(0, idx);
        }

        String outputFilePath = getPluginConfiguration().getOutputModelPath();
        String name = new File(modelInfo_p.getFileName()).getName();
        idx = name.lastIndexOf('.');
        if (idx > 0)
        {
            name = name.substring(0, idx);
        }
        // Example: a model file models/shop.xml gives <outputModelPath>/shop-services-doc.csv.
        return outputFilePath + "/" + name + "-services-doc.csv";
    }

    /**
     * Add data to a sheet.
     * 
     * @param stereotype_p
     *            the stereotype trigger
     * @param data_p
     *            the data to add
     * @param startColumn_p
     *            the start column
     * @param row_p
     *            the row to add
     */
    private void addDataToSheet(IStereotype stereotype_p, String data_p, int startColumn_p, int row_p)
    {
        // data empty? nothing to store
        if ((data_p == null) || (data_p.trim().length() == 0))
        {
            // Blank or whitespace-only values leave the cell unset, and endTraverseModel writes
            // such a cell as a bare separator.
            return;
        }

        // get the current table content
        TableContent tableContent = content.get(stereotype_p);
        // row_p counts from one and the table index from zero. The table must already exist, which
        // prepareOutputFile ensures for each stereotype before any storeDescription call.
        tableContent.setValueAt(data_p, row_p - 1, startColumn_p);
    }
}
