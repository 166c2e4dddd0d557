package sdk.trading.core.api;

import sdk.trading.core.base.network.BaseApi;

/**
 * The trading server's image upload: uploadImage PUTs the bytes to host() + apiPath.
 */
public class ImageUploadApi extends BaseApi {
    public String apiPath = "/trading/upload/image";

    @Override
    public String host() {
        return System.getProperty("gamesdk.server", "");
    }

    @Override
    public String path() {
        return apiPath;
    }
}
