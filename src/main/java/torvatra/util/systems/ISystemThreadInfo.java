package torvatra.util.systems;

/**
 * The thread information of the system.
 */
public interface ISystemThreadInfo
{
  /**
   * Get the thread counters.
   * 
   * @return the thread counters.
   */
  ISystemThreadCounter getSystemThreadCounter();
}
