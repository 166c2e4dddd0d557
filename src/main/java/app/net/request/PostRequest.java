/*
 * Posts the caller's first argument unchanged to the trade URL and leaves parsing and
 * classification of the reply to the base class.
 */
package app.net.request;

import pay.plugin.core.config.ServerUrls;
import xqj.hyj.xqj.xql.xql.PayRequestTask;

public final class PostRequest extends BaseRequest
{
  public PostRequest(PayRequestTask task)
  {
    super(task);
  }

  @Override
  public final String buildData(String... args)
  {
    return postWithRetry(ServerUrls.tradeUrl, args[0]);
  }
}
