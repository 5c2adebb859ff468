package torvatra.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import torvatra.io.DigestInputStream;
import torvatra.io.UnicodeBOMInputStream;
import torvatra.io.ZipContentInputStream;
import torvatra.io.ZipInputReader;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.resource.FileAccess;
import torvatra.resource.GZIPResourceHandler;
import torvatra.resource.ResourceManager;

/**
 * Helper class for dealing with archives.
 * 
 */
public class ArchiveUtil
{
  private static Logger log = Logger.getLogger(ArchiveUtil.class);

  /**
   * Chunk size for the copy loops in gzip and gunzip. Any positive value works; it only changes
   * how many read calls a large input needs.
   */
  public final static int BUFFER_SIZE = 64000;

  /**
   * Don't allow to create an instance
   *  
   */
  private ArchiveUtil()
  {
    // nothing to do
  }

  /**
   * Unpack a data array
   * 
   * @param inputData
   *          the input data.
   * @return The unpacked data, a <code>byte[]</code>.
   */
  public static byte[] gunzip (byte[] inputData)
  {
    ByteArray buf = new ByteArray();
    try
    {
      // The input is read through GZIPResourceHandler.detectGzip instead of a bare
      // GZIPInputStream.
      InputStream in = GZIPResourceHandler.detectGzip(new ByteArrayInputStream(inputData));
      byte[] buffer = new byte[BUFFER_SIZE];
      int length;
      // Each chunk is appended with the count read actually returned, because read may fill less
      // than the buffer. -1 ends the loop.
      while ((length = in.read(buffer, 0, BUFFER_SIZE)) != -1)
      {
        buf.append(buffer, 0, length);
      }
      in.close();
    }
    catch (IOException e)
    {
      // Callers get an unchecked IllegalStateException carrying the I/O message, so none of the
      // gzip and gunzip variants declare IOException.
      throw new IllegalStateException(e.getMessage());
    }
    return buf.toBytes();
  }

  /**
   * Unpack a data array
   * 
   * @param inputData
   *          the input data.
   * @return The unpacked data, a <code>ByteArray</code>.
   */
  public static ByteArray gunzip (ByteArray inputData)
  {
    return new ByteArray(gunzip(inputData.toBytes()));
  }

  /**
   * Unpack an byte buffer
   * 
   * @param inputBuffer
   *          The to unpack array.
   * @return The unpacked data as a NIO buffer.
   */
  public static ByteBuffer gunzip (ByteBuffer inputBuffer)
  {
    ByteArray inputData = ByteArray.createByteArray(inputBuffer);
    ByteArray unZippedData = gunzip(inputData);
    // rewind sets the caller's position back to zero, not to where it stood before the call, and
    // leaves the limit unchanged.
    inputBuffer.rewind();
    return unZippedData.toByteBuffer();
  }

  /**
   * Pack a data array.
   * 
   * @param inputData
   *          The uncompressed data array.
   * @return The compressed data array.
   */
  public static byte[] gzip (byte[] inputData)
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try
    {
      ByteArrayInputStream in = new ByteArrayInputStream(inputData);
      // The gzip header is written when the stream is created. Every later write goes through the
      // deflater into buf.
      OutputStream out = new GZIPOutputStream(buf);
      byte[] buffer = new byte[BUFFER_SIZE];
      int length;
      while ((length = in.read(buffer, 0, BUFFER_SIZE)) != -1)
      {
        out.write(buffer, 0, length);
      }
      in.close();
      out.flush();
      // close finishes the deflater and writes the gzip trailer. buf must only be read after this,
      // or the result is cut short.
      out.close();
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e.getMessage());
    }
    return buf.toByteArray();
  }

  /**
   * Pack a data array.
   * 
   * @param inputData
   *          The uncompressed data array.
   * @return The compressed data array.
   */
  public static ByteArray gzip (ByteArray inputData)
  {
    return new ByteArray(gzip(inputData.toBytes()));
  }

  /**
   * Pack an byte buffer
   * 
   * @param inputBuffer
   *          The to pack array.
   * @return The packed data as a NIO buffer.
   */
  public static ByteBuffer gzip (ByteBuffer inputBuffer)
  {
    ByteArray inputData = ByteArray.createByteArray(inputBuffer);
    ByteArray zippedData = gzip(inputData);
    // rewind sets the caller's position back to zero, not to its earlier value.
    inputBuffer.rewind();
    return zippedData.toByteBuffer();
  }

  /**
   * Extract the all entries or files from an archive (zip,jar or car file).
   * 
   * @param logInfo
   *          the log informations.
   * @param fileName
   *          the archive file.
   * @param filter
   *          A regular expression of the filenames to extract. If this
   *          parameter is <code>null</code> all files will be extracted.
   * 
   * @return the temp directory.
   * @throws IOException
   *           On any IO problem.
   */
  public static File extract (LogInformation logInfo, String fileName,
      String filter) throws IOException
  {
    // Extracts into a fresh temp path from FileAccess and returns that directory.
    return extract(logInfo, FileAccess.getInstance().createTempPath(), fileName, filter);
  }

  /**
   * Extract the all entries or files from an archive (zip,jar or car file).
   * 
   * @param logInfo
   *          the log informations.
   * @param outputFile
   *          the extract directory.
   * @param fileName
   *          the archive file.
   * @param filter
   *          A regular expression of the filenames to extract. If this
   *          parameter is <code>null</code> all files will be extracted.
   * 
   * @return outputFile
   * @throws IOException
   *           On any IO problem.
   */
  public static File extract (LogInformation logInfo, File outputFile,
      String fileName, String filter) throws IOException
  {
    ZipEntryInformation zipInfo;
    String filename;
    File file;
    long count;
    long size;
    String tempName;
    String name;

    // Only the mapped name is checked and opened. The log message below shows the name as given.
    name = ResourceManager.getInstance().getMappedResourceName(fileName);

    // A missing archive raises FileNotFoundException. An existing but unreadable one raises a
    // plain IOException.
    if (!FileAccess.getInstance().existFile(name))
    {
      throw new FileNotFoundException("Could not found file " + name);
    }
    if (!FileAccess.getInstance().existReadableFile(name))
    {
      throw new IOException("Could not read file " + name);
    }

    RegularExpressionHolder re = null;
    // A null filter leaves re null, so every entry is extracted.
    if (filter != null)
    {
      re = new RegularExpressionHolder(filter);
    }

    tempName = outputFile.getPath();
    if (log.isDebugEnabled())
    {
      log.debug(logInfo, "Extracting files from archive " + fileName + " to " + tempName
          + "...");
    }
    // The reader type follows the file extension. Only the ZIP, MDZIP, JAR and JRT branches build
    // a ZipInputReader; anything else is rejected below.
    InputStreamReader inputStream = getStreamReader(name, new File(name), false);
    if (!(inputStream instanceof ZipInputReader))
    {
      inputStream.close();
      throw new IllegalStateException("Invalid file type!");
    }
    // The canonical base ends with a separator so the prefix check cannot accept a sibling. With
    // base "/tmp/out/", an entry that resolves to "/tmp/out2/x" fails the check.
    String basePath = outputFile.getCanonicalPath();
    if (!basePath.endsWith(File.separator))
    {
      basePath = basePath + File.separator;
    }
    try
    {
      count = 0;
      size = 0;
      zipInfo = ((ZipInputReader)inputStream).getNextEntry();
      while (zipInfo != null)
      {
        // The filter is matched against the entry name exactly as stored in the archive, before
        // backslashes are converted.
        if ((re == null) || (re.match(zipInfo.getFilename())))
        {
          // add the destination directory to the path
          filename = tempName + "/" + StringHelper.replace(zipInfo.getFilename(), "\\", "/");
          // Splits the joined path into directory and name. With tempName "/tmp/x" and entry
          // "a\b.txt", path becomes "/tmp/x/a" and filename "b.txt".
          String path = "";
          int idx = filename.lastIndexOf('/');
          if (idx > 0)
          {
            path = filename.substring(0, idx);
            filename = filename.substring(idx + 1);
          }
          // create the destination file
          file = new File(path + "/" + filename);

          // reject entries which point outside of the destination directory
          if (!file.getCanonicalPath().startsWith(basePath))
          {
            throw new IOException("Invalid archive entry " + zipInfo.getFilename());
          }

          // Directories are created only after the entry passes the base check, so a rejected entry
          // leaves nothing behind.
          new File(path).mkdirs();
          // size adds up whatever readFullFile reports for each extracted entry.
          size += ((ZipInputReader)inputStream).readFullFile(new FileOutputStream(file));

          // Counts only entries that passed the filter.
          count++;

          // refresh the date (of the file system)
          file.setLastModified(zipInfo.getDate().getTime());
        }

        // fetch next archive entry
        zipInfo = ((ZipInputReader)inputStream).getNextEntry();
      }
      if (log.isDebugEnabled())
      {
        log.debug(logInfo, "Successful extracted " + count + " files (total size " + size
            + ").");
      }
    }
    finally
    {
      // The reader is closed however extraction ends, so the archive is released.
      inputStream.close();
    }
    return outputFile;
  }

  /**
   * Build an archive (zip, jar or car file) from the files of a path.
   * 
   * @param logInfo
   *          the log informations.
   * @param fileName
   *          the archive file.
   * @param pathName
   *          the path to build the archive.
   * @param filter
   *          the filter of the files to add to the archive.
   * 
   * @return the created archive file.
   * @throws IOException
   *           On any IO problem.
   */
  public static File build (LogInformation logInfo, String fileName, String pathName,
      String filter) throws IOException
  {
    log.debug("Build archive [" + pathName + "] [" + fileName + "]...");
    String name;
    String mappedPath;

    // Both the archive name and the source path go through the resource mapping before any file
    // access.
    name = ResourceManager.getInstance().getMappedResourceName(fileName);
    mappedPath = ResourceManager.getInstance().getMappedResourceName(pathName);

    // A missing source path raises FileNotFoundException before anything is deleted.
    if (!FileAccess.getInstance().existFile(mappedPath))
    {
      throw new FileNotFoundException("Could not found path " + mappedPath);
    }

    // An old archive is removed before files are selected. If it lies inside the source tree, it
    // is then not packed into itself.
    if (FileAccess.getInstance().existFile(name))
    {
      FileAccess.getInstance().removeFile(name);
    }
    Archiver archiver = new Archiver(logInfo);
    String entry;
    List < File > files = FileAccess.getInstance().selectAllFiles(filter, mappedPath,
        true, false, null);
    // With no selection the archiver still runs, and an empty archive is written.
    if (files != null)
    {
      for (File file : files)
      {
        // Entry names are the path relative to mappedPath with forward slashes and no leading
        // slash. "/data/src/a/b.txt" under "/data/src" becomes "a/b.txt".
        entry = StringHelper.replace(StringHelper
            .replace(file.getPath(), "\\", "/"), mappedPath, "");
        entry = StringHelper.trimLeft(StringHelper.replace(entry, "\\", "/"), '/');

        archiver.addFile(entry, file);
      }
    }
    // The suffix check is case sensitive: only ".jar" and ".car" produce a jar, and every other
    // name produces a zip.
    if (name.endsWith(".jar") || name.endsWith(".car"))
    {
      return archiver.buildJar(name);
    }
    else
    {
      // default archive type is zip
      return archiver.buildZip(name);
    }
  }

  /**
   * Read the zip file information.
   * 
   * @param file
   *          the file to read.
   * 
   * @return a <code>Map</code> of <code>ZipEntryInformation</code>
   *         instances.
   *          
   * @throws ZipException
   * @throws IOException
   */
  public static Map < String, ZipEntryInformation > readZipInformation (File file)
      throws ZipException, IOException
  {
    Map < String, ZipEntryInformation > zipInformation = new HashMap < String, ZipEntryInformation >();
    // A null file is reported as an IOException rather than a NullPointerException.
    if (file == null)
    {
      throw new IOException(
          "Could not read the zip file information, the given file was null!");
    }
    if (!FileAccess.getInstance().isReadable(file.getAbsolutePath()))
    {
      throw new IOException("Could not read the zip file information: "
          + file.getAbsolutePath());
    }
    ZipFile zipFile = new ZipFile(file);

    // Enumerate each entry
    for (Enumeration e = zipFile.entries(); e.hasMoreElements();)
    {
      ZipEntry zipEntry = (ZipEntry)e.nextElement();
      zipInformation.put(zipEntry.getName(), new ZipEntryInformation(zipEntry));
    }
    // The ZipFile is closed only after all entries have been turned into ZipEntryInformation.
    zipFile.close();
    return zipInformation;
  }

  /**
   * Open a file.
   * 
   * @param file
   *          the file to open.
   * @param skipBOM
   *          It <code>true</code> the BOM will be readed (if a unicode CESU8
   *          multibyte encoding) and not responded as a readed character. <br>
   *          This is necessary for encoding conversions like
   *           File -> BOMInputStream(stream) -> InputStreamReader +
   *          UTF-16<-->UTF-16BE, UTF32 <--> Unicode conversions
   * @param messageDigestList
   *          the message digest's.
   * 
   * @return the reader.
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static InputStreamReader openFile (File file, boolean skipBOM, List < MessageDigest > messageDigestList) throws FileNotFoundException,
      IOException
  {
    // A null encoding means the default encoding.
    return openFile(file, null, skipBOM, messageDigestList);
  }

  /**
   * Open a file.
   * 
   * @param file
   *          the file to open.
   * @param encoding
   *          the input file encoding.
   * @param skipBOM
   *          It <code>true</code> the BOM will be readed (if a unicode CESU8
   *          multibyte encoding) and not responded as a readed character. <br>
   *          This is necessary for encoding conversions like
   *           File -> BOMInputStream(stream) -> InputStreamReader +
   *          UTF-16<-->UTF-16BE, UTF32 <--> Unicode conversions
   * @param messageDigestList
   *          the message digest's.
   * 
   * @return the reader.
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static InputStreamReader openFile (File file, String encoding, boolean skipBOM,
      List < MessageDigest > messageDigestList) throws FileNotFoundException, IOException
  {
    // The mapped path is used both for the existence check and for opening. The
    // FileNotFoundException reports the mapped path.
    String filePath = ResourceManager.getInstance().getMappedResourceName(file.getPath());
    File f = new File(filePath);
    if (f.exists())
    {
      return getStreamReader(filePath, f, encoding, skipBOM, messageDigestList);
    }
    else
    {
      throw new FileNotFoundException(filePath);
    }
  }

  /**
   * Get the correct stream reader by the file extension.
   * 
   * @param filename
   *          the full filename with extension.
   * @param file
   *          the file.
   * @param ignoreUnicode
   *          Holds the inforation, if the unicode BOM's should be ignored or
   *          not.
   *          
   * @return the input stream reader.
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static InputStreamReader getStreamReader (String filename, File file, boolean ignoreUnicode)
      throws FileNotFoundException, IOException
  {
    // Delegates with the default encoding and no message digests.
    return getStreamReader(filename, file, null, ignoreUnicode);
  }

  /**
   * Get the correct stream reader by the file extension.
   * 
   * @param filename
   *          the full filename with extension.
   * @param file
   *          the file.
   * @param fileEncoding
   *          the file encoding or <code>null</code> for the default encoding.
   * @param ignoreUnicode
   *          Holds the inforation, if the unicode BOM's should be ignored or
   *          not.
   *          
   * @return the input stream reader.
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static InputStreamReader getStreamReader (String filename, File file, String fileEncoding,
      boolean ignoreUnicode) throws FileNotFoundException, IOException
  {
    // Delegates with no message digests.
    return getStreamReader(filename, file, fileEncoding, ignoreUnicode, null);
  }

  /**
   * Get the correct stream reader by the file extension.
   * 
   * @param filename
   *          the full filename with extension.
   * @param file
   *          the file.
   * @param fileEncoding
   *          the file encoding or <code>null</code> for the default encoding.
   * @param ignoreUnicode
   *          Holds the inforation, if the unicode BOM's should be ignored or
   *          not.
   * @param messageDigestList
   *          the message digest's.
   * 
   * @return the input stream reader.
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static InputStreamReader getStreamReader (String filename, File file, String fileEncoding,
      boolean ignoreUnicode, List < MessageDigest > messageDigestList) throws FileNotFoundException, IOException
  {
    InputStream stream;
    ZipContentInputStream zips;
    // On-disk length, passed to the readers as the size. In the gzip branch this is the compressed
    // size.
    long size = file.length();

    // The type comes from the filename alone, not from the file's content. Callers pass the mapped
    // name here.
    FileCompressionType type = FileCompressionType.chooseType(filename);
    if (FileCompressionType.GZ.equals(type))
    {

      // handle gzip (z)
      stream = new BufferedInputStream(new DigestInputStream(new FileInputStream(file), messageDigestList),
          8192);
      if (fileEncoding == null)
      {
        // A null encoding selects the constructor without an encoding argument. The same pattern
        // repeats in every branch.
        return new torvatra.io.InputStreamReader(GZIPResourceHandler.detectGzip(new UnicodeBOMInputStream(
            stream, ignoreUnicode), Long.valueOf(size)), size);
      }
      else
      {
        return new torvatra.io.InputStreamReader(GZIPResourceHandler.detectGzip(new UnicodeBOMInputStream(
            stream, ignoreUnicode), Long.valueOf(size)), fileEncoding, size);
      }
    }
    else if (FileCompressionType.ZIP.equals(type))
    {

      // handle zip
      // The ZIP and MDZIP branches are identical. Digests are handed to ZipContentInputStream
      // instead of wrapping the file stream.
      ZipFile zipFile = new ZipFile(file);
      zips = new ZipContentInputStream(zipFile, ignoreUnicode, messageDigestList);
      if (fileEncoding == null)
      {
        return new ZipInputReader(zips);
      }
      else
      {
        return new ZipInputReader(zips, fileEncoding);
      }
    }
    else if (FileCompressionType.MDZIP.equals(type))
    {

      // handle zip
      ZipFile zipFile = new ZipFile(file);
      zips = new ZipContentInputStream(zipFile, ignoreUnicode, messageDigestList);
      if (fileEncoding == null)
      {
        return new ZipInputReader(zips);
      }
      else
      {
        return new ZipInputReader(zips, fileEncoding);
      }
    }
    else if (FileCompressionType.JAR.equals(type))
    {
      // handle jar
      // JAR and JRT both open the file as a JarFile.
      JarFile jarFile = new JarFile(file);
      zips = new ZipContentInputStream(jarFile, ignoreUnicode, messageDigestList);
      if (fileEncoding == null)
      {
        return new ZipInputReader(zips);
      }
      else
      {
        return new ZipInputReader(zips, fileEncoding);
      }
    }
    else if (FileCompressionType.JRT.equals(type))
    {
      // handle jar
      JarFile jarFile = new JarFile(file);
      zips = new ZipContentInputStream(jarFile, ignoreUnicode, messageDigestList);
      if (fileEncoding == null)
      {
        return new ZipInputReader(zips);
      }
      else
      {
        return new ZipInputReader(zips, fileEncoding);
      }
    }
    else if (FileCompressionType.NONE.equals(type))
    {

      // we have no compression
      stream = new BufferedInputStream(new DigestInputStream(new FileInputStream(file), messageDigestList),
          8192);
      if (fileEncoding == null)
      {
        return new torvatra.io.InputStreamReader(GZIPResourceHandler.detectGzip(new UnicodeBOMInputStream(
            stream, ignoreUnicode), Long.valueOf(size)), size);
      }
      else
      {
        return new torvatra.io.InputStreamReader(GZIPResourceHandler.detectGzip(new UnicodeBOMInputStream(
            stream, ignoreUnicode), Long.valueOf(size)), fileEncoding, size);
      }
    }
    // we have a unknow type, throw a unknow file type exception
    else
      throw new IOException("Unknow file compression type: " + type);
  }

  /**
   * Read the first line of the file. This function works also for compressed
   * files.
   * 
   * @param file
   *          the file.
   * @param ignoreUnicode
   *          Holds the inforation if the unicode BOM's should be ignored or not.
   *          
   * @return the first line, as a <code>ByteArray</code>.
   * 
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static ByteArray readFileHeader (File file, boolean ignoreUnicode)
      throws FileNotFoundException, IOException
  {
    // -1 means: read only the first line.
    return readFileHeader(file, ignoreUnicode, -1);
  }

  /**
   * Read the first line of the file. This function works also for compressed
   * files.
   * 
   * @param file
   *          the file.
   * @param ignoreUnicode
   *          Holds the inforation if the unicode BOM's should be ignored or not.
   * @param len
   *          the number of characters to read. If this value is not positive
   *          it reads only the first line.
   *          
   * @return the first line, as a <code>ByteArray</code>.
   * 
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static ByteArray readFileHeader (File file, boolean ignoreUnicode, int len)
      throws FileNotFoundException, IOException
  {
    return readFileHeader(file, null, ignoreUnicode, len);
  }

  /**
   * Read the first line of the file or only len characters. This function
   * works also for compressed files.
   * 
   * @param file
   *          the file.
   * @param fileEncoding
   *          the file encoding or <code>null</code> for the default encoding.
   * @param ignoreUnicode
   *          Holds the inforation if the unicode BOM's should be ignored or not.
   * @param len
   *          the number of characters to read. If this value is not positive
   *          it reads only the first line.
   *          
   * @return the first line, as a <code>ByteArray</code>.
   * 
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static ByteArray readFileHeader (File file, String fileEncoding,
      boolean ignoreUnicode, int len) throws FileNotFoundException, IOException
  {
    // open the file
    InputStreamReader inputReader = openFile(file, fileEncoding, ignoreUnicode, null);

    // create reader
    BufferedReader reader = new BufferedReader(inputReader);

    // Stays null when nothing could be read.
    ByteArray result = null;

    try
    {
      // for ZipInformation we have to step to the first file
      if (inputReader instanceof ZipInputReader)
      {
        ((ZipInputReader)inputReader).getNextEntry();
      }

      // read the given number of characters
      if (len > 0)
      {
        char[] data = new char[len + 1];
        // A read that returns 0 or -1 leaves the result null. Otherwise only the characters read
        // make up the result.
        int read = reader.read(data, 0, len);
        if (read > 0)
        {
          result = new ByteArray(new String(data, 0, read));
        }
      }

      // we read only the first line
      else
      {
        // readLine drops the line terminator. An empty first line gives an empty ByteArray, not
        // null.
        String line = reader.readLine();

        // is there any data, yes compose to a byte array
        if (line != null)
        {
          result = new ByteArray(line);
        }
      }
    }
    finally
    {
      // Closing the BufferedReader also closes the reader returned by openFile.
      reader.close();
    }
    return result;
  }
}
