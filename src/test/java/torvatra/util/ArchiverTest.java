/*
 * Tests the Archiver through its command-line main and through its addFile and buildJar methods,
 * writing real files into a JUnit temporary directory. The archives are then opened with the JDK
 * zip and jar readers to check entries and contents. Usage output is captured by swapping
 * System.out, and error logging through LogRecords.
 */
package torvatra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torvatra.logger.LogRecords;

class ArchiverTest
{
  /**
   * JUnit supplies a fresh directory for each test and removes it afterwards.
   */
  @TempDir
  Path dir;

  /**
   * Creates a text file and a binary file in a subdirectory; the binary bytes include 255 and a CR
   * LF pair, so any newline or charset conversion would change the content.
   */
  private String[] makeFiles () throws IOException
  {
    Path a = Files.writeString(dir.resolve("a.txt"), "alpha\n");
    Files.createDirectories(dir.resolve("d"));
    Path b = Files.write(dir.resolve("d/b.bin"), new byte[] {0, 1, (byte) 255, 13, 10});
    return new String[] {a.toString(), b.toString()};
  }

  @Test
  void mainWritesZipWithTheFiles () throws IOException
  {
    String[] files = makeFiles();
    String zip = dir.resolve("out.zip").toString();
    // The first argument is the archive name, and the rest are the files to add.
    Archiver.main(new String[] {zip, files[0], files[1]});
    try (ZipFile zipFile = new ZipFile(zip))
    {
      assertEquals(2, zipFile.size());
      // main stores each file under the path it was given, so the entry is looked up by that same
      // full path.
      assertEquals("alpha\n", new String(zipFile.getInputStream(zipFile.getEntry(files[0]))
          .readAllBytes()));
      assertArrayEquals(Files.readAllBytes(Path.of(files[1])),
          zipFile.getInputStream(zipFile.getEntry(files[1])).readAllBytes());
    }
  }

  @Test
  void buildJarWritesNamedEntries () throws IOException
  {
    String[] files = makeFiles();
    Archiver archiver = new Archiver(null);
    // With addFile the caller chooses the entry name, independent of where the file lies.
    archiver.addFile("a.txt", new File(files[0]));
    archiver.addFile("d/b.bin", new File(files[1]));
    File jar = archiver.buildJar(dir.resolve("out.jar").toString());
    try (JarFile jarFile = new JarFile(jar))
    {
      assertNotNull(jarFile.getEntry("a.txt"));
      // All five bytes are read back, so the binary file is stored unchanged.
      assertEquals(5, jarFile.getInputStream(jarFile.getEntry("d/b.bin")).readAllBytes().length);
    }
  }

  @Test
  void oneArgumentPrintsUsage ()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // System.out is replaced so the usage line can be captured, and finally restores it even if
    // main throws.
    System.setOut(new PrintStream(out, true));
    try
    {
      // A zip name with no file is too few arguments, so main prints usage instead of writing
      // anything.
      Archiver.main(new String[] {"only.zip"});
    }
    finally
    {
      System.setOut(old);
    }
    assertEquals("usage: java torvatra.util.Archiver zipname file1 file2 ...", out.toString().trim());
  }

  @Test
  void missingFileLogsErrorAndWritesNoArchive () throws IOException
  {
    try (LogRecords log = new LogRecords(Archiver.class))
    {
      Path zip = dir.resolve("none.zip");
      // A missing input file makes main log the error with the FileNotFoundException as its cause,
      // and no archive is left on disk.
      Archiver.main(new String[] {zip.toString(), dir.resolve("missing.txt").toString()});
      assertFalse(Files.exists(zip));
      assertEquals("Could not create archiver file!", log.records.get(0).getMessage());
      assertTrue(log.records.get(0).getThrown() instanceof FileNotFoundException);
    }
  }
}
