package API;

import Model.MyDataModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public interface MyApi {

    @GET("/?app=50&format=json") void getData(Callback<List<MyDataModel >> response);
}
