package app.net.base;

import xqj.hyj.xqj.xql.xql.PayTask2;

/**
 * Base for holders that keep a reference to their owning task.
 */
public abstract class BaseHolder
{
  public PayTask2 owner;

  public BaseHolder(PayTask2 owner)
  {
    this.owner = owner;
  }
}
