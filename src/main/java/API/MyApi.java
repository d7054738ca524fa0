/*
 * Same asynchronous Retrofit GET as AdsApi, passing the parsed ad records to a callback.
 */
package API;

import Model.AdsDataModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public interface MyApi {

    @GET("/?app=50&format=json") void getData(Callback<List<AdsDataModel >> response);
}
