package sdk.http.handler;

/**
 * Base of the result handlers that callers hand to the trading API.
 */
public class ResponseHandler<T> {
}
