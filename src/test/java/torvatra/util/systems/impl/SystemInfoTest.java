/*
 * Tests the system information classes against the running JVM. It covers memory figures, thread
 * tracking between updates, finding and dumping threads by name, deadlock detection, the same
 * operations called through the platform MBean server, and the combined report. Results are
 * checked through LogRecords, which captures what a class logs while it is open. Threads the tests
 * start are blocked on latches or deadlocked, and are told apart by name.
 */
package torvatra.util.systems.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import torvatra.logger.LogRecords;
import torvatra.util.REMap;

class SystemInfoTest
{
  private static Thread waiting (String name, CountDownLatch stop)
  {
    // The named thread blocks until the latch is counted down, so it stays alive across updates
    // and then ends on demand; an interrupt restores the flag and ends the thread.
    Thread thread = new Thread(() -> {
      try
      {
        stop.await();
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }, name);
    thread.start();
    return thread;
  }

  @Test
  void memoryInfoReadsTheFigures ()
  {
    SystemMemoryInfo info = new SystemMemoryInfo();
    // Heap and non-heap use are above zero in a running JVM, and committed heap is not below used
    // heap.
    assertTrue(info.getHeapMemoryUsage().getUsed() > 0);
    assertTrue(info.getHeapMemoryUsage().getCommitted() >= info.getHeapMemoryUsage().getUsed());
    assertTrue(info.getNonHeapMemoryUsage().getUsed() > 0);
    assertTrue(info.getObjectPendingFinalizationCount() >= 0);
  }

  @Test
  void updateLogsNewAndEndedThreadsButNotIgnoredOnes () throws Exception
  {
    SystemThreadInfo info = new SystemThreadInfo();
    REMap ignore = new REMap();
    ignore.add("ignored-.*", null);
    // This first update runs before logging is captured and takes the baseline of running threads.
    info.update(ignore);
    assertTrue(info.getSystemThreadCounter().getTotalThreadCount() > 0);
    CountDownLatch stop = new CountDownLatch(1);
    try (LogRecords log = new LogRecords(SystemThreadInfo.class))
    {
      Thread worker = waiting("worker-1", stop);
      Thread ignored = waiting("ignored-1", stop);
      // Two updates in a row must log the new thread once, not once per update.
      info.update(ignore);
      info.update(ignore);
      assertEquals(1, log.containing("New thread: \"worker-1\"").size());
      stop.countDown();
      // Joining both threads makes sure they have ended before the next update looks for ended
      // threads.
      worker.join();
      ignored.join();
      info.update(ignore);
      assertEquals(1, log.containing("Ended thread: \"worker-1\"").size());
      // The thread matching the ignore pattern appears in neither message.
      assertEquals(List.of(), log.containing("ignored-1"));
    }
  }

  @Test
  void resolvesAndDumpsThreadsByName ()
  {
    SystemThreadInfo info = new SystemThreadInfo();
    String name = Thread.currentThread().getName();
    try (LogRecords log = new LogRecords(SystemThreadInfo.class))
    {
      // The name is quoted so that any regex characters in it match literally.
      List < Long > ids = info.resolveThreadId(Pattern.quote(name));
      assertTrue(ids.contains(Thread.currentThread().getId()));
      info.dumpThreadInfo(Thread.currentThread().getId());
      assertEquals(1, log.containing("Dump thread information:\n\"" + name + "\"").size());
      // An invalid regular expression gives an empty list rather than an exception.
      assertEquals(List.of(), info.resolveThreadId("("));
    }
  }

  @Test
  void logsEachThreadOfADeadlock () throws Exception
  {
    Object first = new Object();
    Object second = new Object();
    // Each thread takes its own lock, counts down and waits until both hold their lock, so neither
    // can reach the second lock before the other has its first.
    CountDownLatch bothLocked = new CountDownLatch(2);
    Runnable[] runs = new Runnable[2];
    for (int i = 0; i < 2; i++)
    {
      Object mine = i == 0 ? first : second;
      Object other = i == 0 ? second : first;
      runs[i] = () -> {
        synchronized (mine)
        {
          bothLocked.countDown();
          try
          {
            bothLocked.await();
          }
          catch (InterruptedException e)
          {
            return;
          }
          // Each thread now needs the lock the other holds, so both block for good.
          synchronized (other)
          {
            other.notify();
          }
        }
      };
    }
    for (int i = 0; i < 2; i++)
    {
      Thread thread = new Thread(runs[i], "deadlocked-" + i);
      // Daemon threads let the JVM exit even though these threads never finish.
      thread.setDaemon(true);
      thread.start();
    }
    SystemThreadInfo info = new SystemThreadInfo();
    try (LogRecords log = new LogRecords(SystemThreadInfo.class))
    {
      long end = System.currentTimeMillis() + 10000;
      // Detection is polled every 20 ms for up to ten seconds, because the threads may not yet be
      // blocked when the loop starts.
      while (log.containing("Monitor dead lock").isEmpty() && System.currentTimeMillis() < end)
      {
        Thread.sleep(20);
        info.findMonitorDeadLocks();
      }
      // findDeadLocks runs once after the monitor check has found the deadlock, and each of the
      // two methods must log both threads.
      info.findDeadLocks();
      assertEquals(2, log.containing("Monitor dead lock thread found: \n\"deadlocked-").size());
      assertEquals(2, log.containing("Dead lock thread found: \n\"deadlocked-").size());
    }
  }

  @Test
  void mbeanOperationsRunThroughJmx () throws Exception
  {
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    ObjectName name = new ObjectName("torvatra:type=SystemThreadInfo");
    // The object is registered under a fixed name and unregistered in finally, so another test can
    // register the same name again.
    server.registerMBean(new SystemThreadInfo(), name);
    try (LogRecords log = new LogRecords(SystemThreadInfo.class))
    {
      long id = Thread.currentThread().getId();
      // JMX operations are invoked by name, with the parameter types given as class names; the
      // primitive parameter below uses the name "long".
      Object ids = server.invoke(name, "resolveThreadId", new Object[] {Pattern.quote(Thread.currentThread().getName())},
          new String[] {String.class.getName()});
      assertTrue(((List < ? >) ids).contains(id));
      server.invoke(name, "dumpThreadInfo", new Object[] {id}, new String[] {long.class.getName()});
      assertEquals(1, log.containing("Dump thread information").size());
    }
    finally
    {
      server.unregisterMBean(name);
    }
  }

  @Test
  void logSystemReportLogsOneReport ()
  {
    SystemThreadInfo threads = new SystemThreadInfo();
    // update accepts a null ignore map.
    threads.update(null);
    try (LogRecords log = new LogRecords(LogSystemReport.class))
    {
      LogSystemReport report = new LogSystemReport();
      report.start(1000);
      // The start time lies 3,723,500 ms back, which is 1 h 2 min 3.5 s, so the uptime reads 1h 2m
      // 3.5 followed by the milliseconds that passed since.
      report.report(1, new Date(System.currentTimeMillis() - 3723500), new SystemMemoryInfo(), threads);
      report.end();
      List < String > lines = log.containing("System: start");
      assertEquals(1, lines.size());
      String[] text = lines.get(0).split("\n");
      assertEquals(3, text.length);
      // The start time prints as day.month.year with a time of day, and the uptime in hours,
      // minutes and seconds.
      assertTrue(text[0].matches("System: start \\d\\d\\.\\d\\d\\.\\d{4} [0-9:.]+, uptime: 1h 2m 3\\.5\\d\\ds"), text[0]);
      assertTrue(text[1].matches("Memory: heap \\[.+ [KMG]?B\\|.+\\|.+\\|.+\\], non heap \\[.+\\] - \\[init\\|commited\\|used\\|max\\]"), text[1]);
      assertTrue(text[2].matches("Thread: \\[\\d+\\|\\d+\\|\\d+\\|\\d+\\] - \\[count/daemon/peak/total started\\]"), text[2]);
      // Three records are captured in all, and only one of them holds the report text.
      assertEquals(3, log.records.size());
      // A null start time prints as null with an unknown uptime, and report works without start
      // being called first.
      new LogSystemReport().report(2, null, new SystemMemoryInfo(), threads);
      assertEquals(1, log.containing("System: start null, uptime: unknown\nMemory: heap").size());
    }
  }
}
