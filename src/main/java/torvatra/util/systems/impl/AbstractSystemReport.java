package torvatra.util.systems.impl;

import torvatra.util.systems.ISystemReport;

/**
 * Gives start and end empty bodies so subclasses only need to implement report.
 */
public abstract class AbstractSystemReport implements ISystemReport
{

  @Override
  public void start(long interval)
  {
    // nothing to do
  }

  @Override
  public void end()
  {
    // nothing to do
  }

}
