/*
 * Declares the Retrofit endpoints that ApiRequest calls. Every method takes a full URL through
 * @Url, which overrides Retrofit's base URL, and returns a call yielding the raw ResponseBody. The
 * overloads differ in whether they add query parameters from a map, a RequestBody, multipart parts
 * or a header map. Callers pick the overload by which of these they have.
 */
package com.galravex.lib.network.common;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<ResponseBody> get(@Url String url);

    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap Map<String, Object> args);

    @GET
    Call<ResponseBody> get(@Url String url, @QueryMap Map<String, Object> args, @HeaderMap Map<String, String> headers);

    @GET
    Call<ResponseBody> getWithHeaders(@Url String url, @HeaderMap Map<String, String> headers);

    @POST
    Call<ResponseBody> post(@Url String url);

    @POST
    Call<ResponseBody> post(@Url String url, @Body RequestBody body);

    @POST
    Call<ResponseBody> post(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> headers);

    @POST
    Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers);

    /**
     * Each map key becomes the part name. ApiRequest embeds a filename in the key to produce file
     * parts.
     */
    @Multipart
    @POST
    Call<ResponseBody> postParts(@Url String url, @PartMap Map<String, RequestBody> partMap);

    @DELETE
    Call<ResponseBody> delete(@Url String url, @QueryMap Map<String, Object> map);

    @DELETE
    Call<ResponseBody> delete(@Url String url, @QueryMap Map<String, Object> map, @HeaderMap Map<String, String> headers);

    @Multipart
    @POST
    Call<ResponseBody> postParts(@Url String url, @PartMap Map<String, RequestBody> partMap, @HeaderMap Map<String, String> headers);
}
