package sdk.trading.core.feature.video;

import sdk.trading.core.base.network.BaseApi;

/**
 * The trading server's video upload: uploadFile PUTs the bytes to host() + apiPath.
 */
public class VideoUploadApi extends BaseApi {
    public String apiPath = "/trading/upload/video";

    @Override
    public String host() {
        return System.getProperty("gamesdk.server", "");
    }

    @Override
    public String path() {
        return apiPath;
    }
}
