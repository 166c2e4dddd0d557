/*
 * Abstract base that keeps a reference to the payment request task owning it.
 */
package app.net.base;

import xqj.hyj.xqj.xql.xql.PayRequestTask;

public abstract class BaseHolder
{
  public PayRequestTask owner;

  public BaseHolder(PayRequestTask owner)
  {
    this.owner = owner;
  }
}
