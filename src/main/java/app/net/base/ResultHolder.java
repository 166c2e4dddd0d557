/*
 * Concrete holder bound to a request task, with one static index array shared across instances.
 */
package app.net.base;

import xqj.hyj.xqj.xql.xql.PayRequestTask;

public final class ResultHolder extends BaseHolder
{
  public static int[] indexes;

  public ResultHolder(PayRequestTask owner)
  {
    super(owner);
  }
}
