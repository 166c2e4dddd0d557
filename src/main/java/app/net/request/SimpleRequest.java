/*
 * Sends args[0] as is to the trade URL; the inherited request parses the reply and turns it into a
 * result.
 */
package app.net.request;

import pay.plugin.core.config.ServerUrls;
import xqj.hyj.xqj.xql.xql.PayRequestTask;

public final class SimpleRequest extends BaseRequest
{
  public SimpleRequest(PayRequestTask task)
  {
    super(task);
  }

  @Override
  public final String buildData(String... args)
  {
    return postWithRetry(ServerUrls.tradeUrl, args[0]);
  }
}
