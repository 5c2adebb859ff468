package torvatra.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import torvatra.io.ChannelUtil;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * An utility class that creates ZIP and Jar archives.
 * 
 */
public class Archiver
{
  /**
   * Version information
   */
  public static final String VERSION = "$Revision: 1.6 $";

  private static Logger log = Logger.getLogger(Archiver.class);

  private LogInformation logInfo;

  /**
   * Entries in the order they were added. Duplicate entry names are kept here, but
   * ZipOutputStream.putNextEntry throws a ZipException on the second one.
   */
  private List < KeyValueHolder < String, File >> fileList = null;

  private boolean isStreamOpen;

  /**
   * Default constructor
   * 
   * @param logInfo
   *          the log information.
   */
  public Archiver(LogInformation logInfo)
  {
    super();
    this.logInfo = logInfo;
    this.fileList = new ArrayList < KeyValueHolder < String, File >>();
    this.isStreamOpen = true;
  }

  /**
   * Add a file to the archiver list.
   * 
   * @param file
   *          the file to add (The complete filename with path is used)
   * @throws IOException
   *           On any IO problem.
   */
  public void addFile (File file) throws IOException
  {
    // The whole path becomes the entry name, so an absolute path is stored as given.
    addFile(file.getPath(), file);
  }

  /**
   * Add a file to the archiver list.
   * 
   * @param entry
   *          the archive internal file name.
   * @param file
   *          the file to add (The complete filename with path is used)
   * @throws IOException
   *           On any IO problem.
   */
  public void addFile (String entry, File file) throws IOException
  {
    // Once isStreamOpen is false, no more files are accepted.
    if (!this.isStreamOpen)
    {
      throw new EOFException("Archive already closed!");
    }
    // Existence is checked when the file is added. The content is read only when an archive is
    // built.
    if (!file.exists())
    {
      throw new FileNotFoundException("File " + file.getName() + " not found!");
    }
    this.fileList.add(new KeyValueHolder < String, File >(entry, file));
    if (log.isDebugEnabled())
    {
      log.debug(this.logInfo, "Adding file " + entry + " to archive list.");
    }
  }

  /**
   * Methode to write the files to a ZIP archive.
   * 
   * @param fileName
   *          Specifies the name of the ZIP file on disk.
   * @return file the create archive file.
   * @throws IOException
   *           On any IO problem.
   */
  public File buildZip (String fileName) throws IOException
  {
    File file = new File(fileName);
    // FileOutputStream truncates an existing file of the same name.
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
    try
    {
      writeToArchiveStream(zip);
    }
    finally
    {
      // close writes the zip central directory. The file is not a usable archive before this.
      zip.close();
    }
    return file;
  }

  /**
   * Methode to write the files to a JAR archive.
   * 
   * @param fileName
   *          Specifies the name of the JAR file on disk.
   * @return file the create archive file.
   * @throws IOException
   *           On any IO problem.
   */
  public File buildJar (String fileName) throws IOException
  {
    File file = new File(fileName);
    // No manifest is passed, so the jar is written without one.
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(file));
    try
    {
      writeToArchiveStream(jar);
    }
    finally
    {
      jar.close();
    }
    return file;
  }

  /**
   * Mainfunction. Used for testing only (or create archive files).
   * 
   * @param args
   *          arguments for creating the archive. First parameter (args[0])
   *          holds the name of the ZIP file on disk. All other parameters are
   *          file names.
   */
  public static void main (String[] args)
  {
    int i;

    try
    {
      // At least the archive name and one file are required.
      if (args.length <= 1)
      {
        System.out
            .println("usage: java torvatra.util.Archiver zipname file1 file2 ...");
        return;
      }
      Archiver archiver = new Archiver(null);
      for (i = 1; i < args.length; i++)
      {
        archiver.addFile(new File(args[i]));
      }
      archiver.buildZip(args[0]);
    }
    catch (Exception e)
    {
      // Failures are logged, not rethrown, so the process still ends normally.
      log.error("Could not create archiver file!", e);
    }
  }

  /**
   * Write the all files to a archive stream.
   * 
   * @param stream
   *          the stream to write in.
   * 
   * @throws IOException
   *           On any IO problem.
   */
  protected void writeToArchiveStream (ZipOutputStream stream) throws IOException
  {
    KeyValueHolder < String, File > holder;
    File file;
    ZipEntry entry;
    FileInputStream fis;
    long size;
    long copiedSize;

    if (log.isDebugEnabled())
    {
      log.debug(this.logInfo, "Createing archive with " + fileList.size() + " files...");
    }
    // Writes to this channel go to the stream, and so into whichever entry is currently open.
    WritableByteChannel writableChannel = Channels.newChannel(stream);

    size = 0;
    Iterator < KeyValueHolder < String, File >> i = this.fileList.listIterator();
    while (i.hasNext())
    {
      holder = i.next();
      // Null holders are skipped without creating an entry.
      if (holder == null)
      {
        continue;
      }
      file = holder.getValue();
      entry = new ZipEntry(holder.getKey());
      entry.setTime(file.lastModified());
      // The entry must be open before copying, and it is closed only after the copy. Otherwise the
      // bytes land in the wrong entry.
      stream.putNextEntry(entry);
      // Totals uncompressed file lengths, for the log only.
      size += file.length();
      fis = new FileInputStream(file);
      try
      {
        copiedSize = ChannelUtil.getInstance().channelCopy(fis.getChannel(),
            writableChannel);
      }
      finally
      {
        fis.close();
      }
      // A size mismatch is logged only at debug level. The entry is still closed and the archive
      // completed.
      if (file.length() != copiedSize)
      {
        if (log.isDebugEnabled())
        {
          log.debug(this.logInfo, "Invalid size: " + file.length() + " != " + copiedSize);
        }
      }
      stream.closeEntry();
    }
    if (log.isDebugEnabled())
    {
      log.debug(this.logInfo, "Succesfull archive file created (total size " + size
          + ").");
    }
  }

  /**
   * A zip entry which keeps the time as it was set.
   * 
   *  
   */
  public class ArchiveZipEntry extends ZipEntry
  {
    /**
     * -1 marks "no time set".
     */
    long time = -1L;

    /**
     * Create a new ArchivedZipEntry instance for the given name.
     * 
     * @param name
     *          the name.
     */
    public ArchiveZipEntry(String name)
    {
      super(name);
    }

    /**
     * Sets the time of this ZIP entry.
     * 
     * @param time
     *          the time.
     */
    public void setTime (long time)
    {
      this.time = time;
    }

    /**
     * Returns the time of this ZIP entry. If no time is set, -1 will be
     * returned.
     * 
     * @return the time.
     */
    public long getTime ()
    {
      return this.time;
    }
  }
}
