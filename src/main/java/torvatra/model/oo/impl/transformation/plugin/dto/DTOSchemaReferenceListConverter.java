/*
 * Converts DTOReferenceFileList objects to and from an XML document whose root is
 * dtoReferenceFileList, and gathers such documents from a directory tree or from the classpath.
 * Both read methods find files whose names end in the base name plus ".xml", load each one into a
 * ByteArray and pass it to convert(ByteArray). That method returns null on any failure, so the
 * caller logs a warning and goes on with the next file. Writing goes through
 * convert(DTOReferenceFileList), which builds a DOM with inherited helpers and serializes it.
 * createFileId and createFileIdFilter supply the names the base DAO uses when it stores and lists
 * files, and createSchema supplies the matching XSD text.
 */
package torvatra.model.oo.impl.transformation.plugin.dto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import torvatra.io.ChannelUtil;
import torvatra.logger.Logger;
import torvatra.model.oo.base.IDependency;
import torvatra.repository.FileId;
import torvatra.repository.FileIdFilter;
import torvatra.resource.FileAccess;
import torvatra.resource.FileCacheManager;
import torvatra.resource.schema.AbstractFileSchemaDAO;
import torvatra.util.ByteArray;
import torvatra.util.ClassPath;
import torvatra.util.DateHelper;
import torvatra.util.EnumUtil;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a dto reference file list from disk / from the classpath.
 * <p>
 * The class also write a dto reference file list to disk.
 * <p>
 * The file base name is 'torvatra-dto-reference-list.xml'.<br>
 * 
 * @see torvatra.model.oo.impl.transformation.plugin.dto.DTOReferenceFileList
 */
public class DTOSchemaReferenceListConverter
   extends AbstractFileSchemaDAO<DTOReferenceFileList>
{
   /** The default class logger */
   private static final Logger log = Logger.getLogger(DTOSchemaReferenceListConverter.class);

   /** The base file name */
   private static final String XML_BASE_NAME = "torvatra-dto-reference-list";

   /** The file name of the schema file. */
   private static final String XML_SCHEMA_FILENAME = XML_BASE_NAME + ".xsd";

   /**
    * Init
    * 
    * @throws IOException is thrown in case of an IO error.
    */
   public DTOSchemaReferenceListConverter()
      throws IOException
   {
      // Passes null where the other constructor passes the default save path; the schema file
      // name, label and date pattern are the same in both constructors.
      super(null, XML_SCHEMA_FILENAME, 1, "dto reference list", "yyyy-MM-dd HH:mm:ss");
   }

   /**
    * Init
    * 
    * @param path is the default file path to save all files to disk.
    * @throws IOException is thrown in case of an IO error.
    */
   public DTOSchemaReferenceListConverter(String path)
      throws IOException
   {
      super(path, XML_SCHEMA_FILENAME, 1, "dto reference list", "yyyy-MM-dd HH:mm:ss");
   }

   /**
    * Reads all dto reference files found below the given path.
    */
   public List<DTOReferenceFileList> readListFromPath(String path)
      throws IOException
   {
      List<DTOReferenceFileList> dtoReferenceFileList = new ArrayList<DTOReferenceFileList>();

      // A null result from the selection is treated the same as an empty one, so the caller always
      // gets a list back and never null.
      List<File> result = selectFilesFromPath(XML_BASE_NAME, path);
      if ((result == null) || result.isEmpty())
      {
         log.info("Found no DTO reference files.");
      }
      else
      {
         log.info("Found " + result.size() + " DTO reference file(s).");
         // One cache manager is created per call and used for every file found; the cast assumes
         // getFile hands back the raw file content as a ByteArray.
         FileCacheManager manager = new FileCacheManager();
         for (File filename : result)
         {
            log.debug("DTO reference file found: " + filename.getPath());
            // convert returns null instead of throwing on bad content, so a single unparsable file
            // is logged and skipped while the remaining files are still read.
            DTOReferenceFileList referenceFileList = convert((ByteArray)manager.getFile(filename.getPath()));

            if (referenceFileList != null)
            {
               dtoReferenceFileList.add(referenceFileList);
            }
            else
            {
               log.warn("Could not parse file: " + filename.getPath() + "!");
            }
         }
      }

      // The entries keep the order in which the selection returned the files; a file that failed
      // to parse simply has no entry.
      return dtoReferenceFileList;
   }

   /**
    * Reads all dto reference files found in the classpath.
    */
   public List<DTOReferenceFileList> readListFromClasspath()
      throws IOException
   {
      List<DTOReferenceFileList> dtoReferenceFileList = new ArrayList<DTOReferenceFileList>();
      // Uses the same base-name pattern as the directory search, so the same set of resource names
      // qualifies in both places.
      List<URL> result = selectFilesFromClasspath(XML_BASE_NAME);

      if ((result == null) || result.isEmpty())
      {
         log.info("Found no DTO reference files.");
      }
      else
      {
         log.info("Found " + result.size() + " DTO reference file(s).");
         for (URL url : result)
         {
            log.info("DTO reference file found: " + url);
            // openStream declares IOException and nothing here catches it, so a resource that
            // cannot be opened ends the whole call and the URLs after it are not read.
            InputStream inputStream = url.openStream();
            if (inputStream != null)
            {
               ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
               long numberOfBytes;
               try
               {
                  // The copy reports how many bytes it moved; that count is how empty resources
                  // are detected below. The finally block closes the input even when the copy
                  // throws, and the exception still propagates.
                  numberOfBytes = ChannelUtil.getInstance().channelCopy(inputStream, outputStream);
               }
               finally
               {
                  inputStream.close();
               }
               // A zero-byte resource is skipped with a warning and never reaches the parser.
               if (numberOfBytes > 0)
               {
                  DTOReferenceFileList referenceFileList = convert(new ByteArray(outputStream.toByteArray()));
                  if (referenceFileList != null)
                  {
                     dtoReferenceFileList.add(referenceFileList);
                  }
                  else
                  {
                     log.warn("Could not parse file: " + url + "!");
                  }
               }
               else
               {
                  log.warn("Ignore empty document " + url + "!");
               }
            }
            else
            {
               log.warn("Can not load " + url + " from classpath!");
            }
         }
      }

      return dtoReferenceFileList;
   }

   /**
    * Selects all files below the given path which end with the base name and '.xml'.
    */
   protected List<File> selectFilesFromPath(String baseName, String path)
   {
      // The pattern does not require a "-" before the base name, so a bare
      // "torvatra-dto-reference-list.xml" is read here even though createFileIdFilter would not
      // include it.
      return FileAccess.getInstance().selectAllFiles(".*" + baseName + "\\.xml$", path, true, false, null);
   }

   /**
    * Selects all classpath resources which end with the base name and '.xml'.
    */
   protected List<URL> selectFilesFromClasspath(String baseName)
   {
      // For the base name used here the pattern is ".*torvatra-dto-reference-list\.xml$", so for
      // example "billing-torvatra-dto-reference-list.xml" matches, and so does the bare name with
      // no prefix.
      return ClassPath.getInstance().searchFileByRegExpAsURLList(".*" + baseName + "\\.xml$");
   }

   /**
    * @see torvatra.resource.schema.AbstractFileSchemaDAO#convert(java.lang.Object)
    */
   @Override
   protected ByteArray convert(DTOReferenceFileList dtoReferenceFileList)
   {
      // A null list converts to null content and builds no document.
      if (dtoReferenceFileList == null)
      {
         return null;
      }

      ByteArray rawContent = null;

      try
      {
         Document document = createDocument();
         // The header text is added as a comment ahead of the root element, so it sits at the top
         // of the written file.
         XMLUtils.appendComment(document, dtoReferenceFileList.getModelHeaderText());

         Element dtoReferenceFileListElement = XMLUtils.appendChild(document, "dtoReferenceFileList");
         // Binds the xsi prefix on the root element before the schema location is appended to that
         // same element.
         dtoReferenceFileListElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
         appendSchemaLocation(dtoReferenceFileListElement, XML_SCHEMA_FILENAME, false);

         // name, validFrom and version are written in the order of the xs:sequence in
         // createSchema; the reader looks them up by tag name, so only the schema depends on that
         // order.
         XMLUtils.appendChild(dtoReferenceFileListElement, "name", dtoReferenceFileList.getName());
         XMLUtils.appendChild(dtoReferenceFileListElement, "validFrom", formatDate(dtoReferenceFileList.getValidFrom()));
         XMLUtils.appendChild(dtoReferenceFileListElement, "version", dtoReferenceFileList.getVersion());

         // The list element is written even when the reference list is null, because the schema
         // requires dtoReferenceList to be present; in that case it is simply left with no
         // children.
         Element dtoReferenceListElement = XMLUtils.appendChild(dtoReferenceFileListElement, "dtoReferenceList");
         if (dtoReferenceFileList.getReferenceList() != null)
         {
            for (DTOReferenceFileList.DTOReference dtoReference : dtoReferenceFileList.getReferenceList())
            {
               Element dtoReferenceElement = XMLUtils.appendChild(dtoReferenceListElement, "dtoReference");
               XMLUtils.appendChild(dtoReferenceElement, "referenceClass", dtoReference.getClassName());
               XMLUtils.appendChild(dtoReferenceElement, "description", dtoReference.getDescription());
            }
         }

         // Same rule as for dtoReferenceList: the element is always present and holds zero or more
         // dtoDependency children.
         Element dtoDependencyListElement = XMLUtils.appendChild(dtoReferenceFileListElement, "dtoDependencyList");
         if (dtoReferenceFileList.getDependencyList() != null)
         {
            for (DTOReferenceFileList.DTODependency dtoDependency : dtoReferenceFileList.getDependencyList())
            {
               Element dtoDependencyElement = XMLUtils.appendChild(dtoDependencyListElement, "dtoDependency");
               // The enum constant name is written so that EnumUtil.valueOf can map it back when
               // reading. A null dependency type throws a NullPointerException here, which the
               // catch below turns into a null result for the whole list.
               XMLUtils.appendChild(dtoDependencyElement, "dependencyType", dtoDependency.getDependencyType().name());
               XMLUtils.appendChild(dtoDependencyElement, "clientClass", dtoDependency.getClientClassName());
               XMLUtils.appendChild(dtoDependencyElement, "supplierClass", dtoDependency.getSupplierClassName());
               XMLUtils.appendChild(dtoDependencyElement, "supplierElement", dtoDependency.getSupplierElement());
            }
         }
         // Reached only when every append succeeded, so a partly built document is never
         // serialized.
         rawContent = convertDocument(document);
      }
      catch (Exception e)
      {
         // Failures are logged only at debug level, and the method then returns null.
         log.debug("Could not convert content data: " + e.getMessage(), e);
      }

      return rawContent;
   }

   /**
    * @see torvatra.resource.schema.AbstractFileSchemaDAO#convert(torvatra.util.ByteArray)
    */
   @Override
   protected DTOReferenceFileList convert(ByteArray rawContent)
   {
      try
      {
         // Any parse error is caught below, so malformed or empty content makes the method return
         // null rather than throw.
         Document document = parseDocument(rawContent, false);
         Element dtoReferenceFileListElement = XMLUtils.getElement(document, "dtoReferenceFileList");
         // The validFrom text is parsed by DateHelper, while the writer formats it with the
         // inherited formatDate.
         DTOReferenceFileList dtoReferenceFileList = new DTOReferenceFileList(
            XMLUtils.getValueFromTag(dtoReferenceFileListElement, "name"), null, XMLUtils.getValueFromTag(dtoReferenceFileListElement, "version"),
            DateHelper.getInstance().parseDate(XMLUtils.getValueFromTag(dtoReferenceFileListElement, "validFrom")));
         // A missing dtoReferenceList element is tolerated, and no references are added to the
         // result.
         Element dtoReferenceListElement = XMLUtils.getElement(dtoReferenceFileListElement, "dtoReferenceList");
         if (dtoReferenceListElement != null)
         {
            NodeList nodeList = XMLUtils.getNodes(dtoReferenceListElement, "dtoReference");
            if (nodeList != null)
            {
               for (int i = 0; i < nodeList.getLength(); i++)
               {
                  // Each node is cast to Element because getNodes is called with an element tag
                  // name.
                  Element dtoReferenceElement = (Element)nodeList.item(i);
                  dtoReferenceFileList.addReference(XMLUtils.getValueFromTag(dtoReferenceElement, "referenceClass"),
                                                    XMLUtils.getValueFromTag(dtoReferenceElement, "description"));
               }
            }
         }

         // A missing dtoDependencyList element is tolerated in the same way, and no dependencies
         // are added.
         Element dtoDependencyListElement = XMLUtils.getElement(dtoReferenceFileListElement, "dtoDependencyList");
         if (dtoDependencyListElement != null)
         {
            NodeList nodeList = XMLUtils.getNodes(dtoDependencyListElement, "dtoDependency");
            if (nodeList != null)
            {
               for (int i = 0; i < nodeList.getLength(); i++)
               {
                  Element dtoDependencyElement = (Element)nodeList.item(i);
                  // Converts the text stored by the writer back into the enum; each dependency is
                  // added with the type first, followed by the client class, supplier class and
                  // supplier element values.
                  IDependency.DependencyType type = EnumUtil.valueOf(IDependency.DependencyType.class, XMLUtils.getValueFromTag(dtoDependencyElement, "dependencyType"));
                  dtoReferenceFileList.addDependency(type, XMLUtils.getValueFromTag(dtoDependencyElement, "clientClass"),
                                                     XMLUtils.getValueFromTag(dtoDependencyElement, "supplierClass"),
                                                     XMLUtils.getValueFromTag(dtoDependencyElement, "supplierElement"));
               }
            }
         }
         // The list is returned only after both sections have been read completely.
         return dtoReferenceFileList;
      }
      catch (Exception e)
      {
         // Any exception, including a failed cast or a bad date, ends up here; the read methods
         // treat the null result as "Could not parse file".
         log.debug("Could not convert xml data: " + e.getMessage(), e);
         return null;
      }
   }

   /**
    * @see torvatra.resource.schema.AbstractFileSchemaDAO#createSchema(String)
    */
   @Override
   protected ByteArray createSchema(String fileName)
   {
      // The schema text is built line by line. The xs:sequence order for the root, dtoReference
      // and dtoDependency must match the order in which convert(DTOReferenceFileList) appends
      // children, or a written file will not validate.
      ByteArray buffer = new ByteArray();
      buffer.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n");
      buffer.append("    <xs:element name=\"dtoReferenceFileList\">\n");
      buffer.append("        <xs:complexType>\n");
      buffer.append("            <xs:sequence>\n");
      buffer.append("                <xs:element ref=\"name\"/>\n");
      buffer.append("                <xs:element ref=\"validFrom\"/>\n");
      buffer.append("                <xs:element ref=\"version\"/>\n");
      buffer.append("                <xs:element ref=\"dtoReferenceList\"/>\n");
      buffer.append("                <xs:element ref=\"dtoDependencyList\"/>\n");
      buffer.append("            </xs:sequence>\n");
      buffer.append("        </xs:complexType>\n");
      buffer.append("    </xs:element>\n");
      buffer.append("    \n");
      buffer.append("    <xs:element name=\"name\" type=\"xs:string\"/>\n");
      buffer.append("    <xs:element name=\"validFrom\" type=\"xs:dateTime\"/>\n");
      buffer.append("    <xs:element name=\"version\" type=\"xs:string\"/>\n");
      buffer.append("    <xs:element name=\"dtoReferenceList\">\n");
      buffer.append("        <xs:complexType>\n");
      buffer.append("            <xs:sequence>\n");
      // minOccurs 0 allows an empty dtoReferenceList, which is what the writer produces for a null
      // or empty reference list.
      buffer.append("                <xs:element minOccurs=\"0\" maxOccurs=\"unbounded\" ref=\"dtoReference\"/>\n");
      buffer.append("            </xs:sequence>\n");
      buffer.append("        </xs:complexType>\n");
      buffer.append("    </xs:element>\n");
      buffer.append("    \n");
      buffer.append("    <xs:element name=\"dtoReference\">\n");
      buffer.append("        <xs:complexType>\n");
      buffer.append("           <xs:sequence>\n");
      buffer.append("               <xs:element ref=\"referenceClass\"/>\n");
      buffer.append("               <xs:element ref=\"description\"/>\n");
      buffer.append("           </xs:sequence>\n");
      buffer.append("        </xs:complexType>\n");
      buffer.append("    </xs:element>\n");
      buffer.append("    \n");
      buffer.append("    <xs:element name=\"dtoDependencyList\">\n");
      buffer.append("        <xs:complexType>\n");
      buffer.append("            <xs:sequence>\n");
      // Likewise allows an empty dtoDependencyList, matching the writer's output when there are no
      // dependencies.
      buffer.append("                <xs:element minOccurs=\"0\" maxOccurs=\"unbounded\" ref=\"dtoDependency\"/>\n");
      buffer.append("            </xs:sequence>\n");
      buffer.append("        </xs:complexType>\n");
      buffer.append("    </xs:element>\n");
      buffer.append("    \n");
      buffer.append("    <xs:element name=\"dtoDependency\">\n");
      buffer.append("        <xs:complexType>\n");
      buffer.append("           <xs:sequence>\n");
      buffer.append("               <xs:element ref=\"dependencyType\"/>\n");
      buffer.append("               <xs:element ref=\"clientClass\"/>\n");
      buffer.append("               <xs:element ref=\"supplierClass\"/>\n");
      buffer.append("               <xs:element ref=\"supplierElement\"/>\n");
      buffer.append("           </xs:sequence>\n");
      buffer.append("        </xs:complexType>\n");
      buffer.append("    </xs:element>\n");
      buffer.append("    \n");
      buffer.append("    <xs:element name=\"referenceClass\" type=\"xs:string\"/>\n");
      buffer.append("    <xs:element name=\"description\" type=\"xs:string\"/>\n");
      // The dependency type is a plain string in the schema, so the set of allowed names is
      // checked only by EnumUtil.valueOf when reading.
      buffer.append("    <xs:element name=\"dependencyType\" type=\"xs:string\"/>\n");
      buffer.append("    <xs:element name=\"clientClass\" type=\"xs:string\"/>\n");
      buffer.append("    <xs:element name=\"supplierClass\" type=\"xs:string\"/>\n");
      buffer.append("    <xs:element name=\"supplierElement\" type=\"xs:string\"/>\n");
      buffer.append("</xs:schema>\n");
      return buffer;
   }

   /**
    * @see torvatra.resource.schema.AbstractFileSchemaDAO#createFileId(java.lang.Object)
    */
   @Override
   protected FileId createFileId(DTOReferenceFileList dtoReferenceFileList)
   {
      // The name is "/" + list name + "-" + base name + ".xml", so a list named "billing" becomes
      // "/billing-torvatra-dto-reference-list.xml". This matches the include pattern in
      // createFileIdFilter and the selection patterns used when reading. The file time is the
      // current time whenever an id is created.
      return new FileId("/" + dtoReferenceFileList.getName() + "-" + XML_BASE_NAME + ".xml", null, Long.valueOf(Calendar.getInstance().getTime().getTime()),
                        false, false);
   }

   /**
    * @see torvatra.resource.schema.AbstractFileSchemaDAO#createFileIdFilter()
    */
   @Override
   protected FileIdFilter createFileIdFilter()
   {
      FileIdFilter filter = new FileIdFilter();
      // Only plain files are listed; directories are excluded.
      filter.setSelectFiles(true);
      filter.setSelectDirectories(false);
      // Keeps the schema file "torvatra-dto-reference-list.xsd" out of the listing even if it lies
      // next to the data files.
      filter.setIgnorePattern(".*" + XML_SCHEMA_FILENAME + "$");
      // Requires a "-" before the base name, so "/billing-torvatra-dto-reference-list.xml" from
      // createFileId matches, but a bare "torvatra-dto-reference-list.xml" does not.
      filter.setIncludePattern(".*-" + XML_BASE_NAME + ".xml$");
      return filter;
   }
}
