package com.sydato.android.controller.sync;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The signed-in user's synced records: each download answers the records changed after a version,
 * and the server's latest version.
 */
interface SyncApi {

    class Changes<T> {
        long version;
        List<T> items;
    }

    @GET("api/my-schedule-items/")
    Call<Changes<MyScheduleItemAsyncEdge.Record>> getMyScheduleItems(@Header("Authorization") String sessionToken, @Query("since") long since);

    @POST("api/my-schedule-items/")
    Call<Changes<MyScheduleItemAsyncEdge.Record>> putMyScheduleItems(@Header("Authorization") String sessionToken, @Body List<MyScheduleItemAsyncEdge.Record> items);

    @GET("api/todo-lists/")
    Call<Changes<TodoListResourceAsyncEdge.Record>> getTodoLists(@Header("Authorization") String sessionToken, @Query("since") long since);

    @POST("api/todo-lists/")
    Call<Changes<TodoListResourceAsyncEdge.Record>> putTodoLists(@Header("Authorization") String sessionToken, @Body List<TodoListResourceAsyncEdge.Record> lists);
}
