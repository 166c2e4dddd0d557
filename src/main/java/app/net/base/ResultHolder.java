package app.net.base;

import xqj.hyj.xqj.xql.xql.PayTask2;

public final class ResultHolder extends BaseHolder
{
  /**
   * Static, so every instance shares it; it stays null until something assigns it.
   */
  public static int[] indexes;

  public ResultHolder(PayTask2 owner)
  {
    super(owner);
  }
}
