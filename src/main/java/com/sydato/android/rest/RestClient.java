/*
 * Wraps a Retrofit instance and runs an API interface method chosen by name, either synchronously
 * or asynchronously, with the method found by reflection from the argument types. Each constructor
 * sets the base URL and a Gson, either the default one or one taken from a model class, then calls
 * initialize to build Retrofit once. When DEBUG is on at construction, OkHttp logs request and
 * response bodies, and an interceptor turns any status outside a fixed list into an exception.
 * Asynchronous outcomes reach a RestCallback, split into success, failed response and thrown
 * error.
 */
package com.sydato.android.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sydato.android.R;
import com.sydato.android.rest.model.CustomDeserializerModel;
import com.sydato.android.rest.model.CustomSerializerModel;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.NetworkUtil;
import com.sydato.android.util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RestClient {

    /**
     * Because it is an IOException, throwing it fails the OkHttp call. Asynchronous callers then
     * receive it through onFailure(Throwable), and requestSync catches it and returns null.
     */
    public static class ApiResponseException extends IOException {
        public ApiResponseException(String urlPath, int responseCode, String responseMessage) {
            super(String.format("ApiResponseException: call to endpoint %s returned with code %d and message %s", urlPath, responseCode, responseMessage));
        }
    }

    /**
     * onFailure(Response) receives a completed call with a non-2xx status. onFailure(Throwable)
     * covers calls that produced no usable response.
     */
    public interface RestCallback {
        void onSuccess(Response<Object> response);
        void onFailure(Throwable throwable);
        void onFailure(Response<Object> response);
    }

    public static String BASE_URL_DEFAULT = "https://builder.service.example/";

    /**
     * Read only in initialize, so changing it affects only clients constructed afterwards.
     */
    public static boolean DEBUG = false;

    private static Gson sDefaultGson = new GsonBuilder().create();

    /**
     * Narrower than Retrofit's 2xx test. For example, a 203 counts as successful to Retrofit, but
     * in debug mode the interceptor rejects it.
     */
    private static final ArrayList<Integer> sDefaultValidResponseCodes = new ArrayList<>(Arrays.asList(200, 201, 202, 204));

    private static final Interceptor sResponseInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            return checkResponseCode(chain.proceed(chain.request()));
        }

        private okhttp3.Response checkResponseCode(okhttp3.Response response) throws ApiResponseException {
            if (!sDefaultValidResponseCodes.contains(response.code())) {
                throw new ApiResponseException(response.request().url().toString(), response.code(), response.message());
            }
            return response.newBuilder().build();
        }
    };

    private String mBaseUrl;
    private Retrofit mRetrofit;
    private Gson mGson;
    private Set<Integer> mValidResponseCodes = new HashSet<>();
    private RestCallback mCallback;

    public RestClient() {
        mBaseUrl = BASE_URL_DEFAULT;
        mGson = sDefaultGson;
        initialize();
    }

    public RestClient(RestCallback callback) {
        mBaseUrl = BASE_URL_DEFAULT;
        mGson = sDefaultGson;
        mCallback = callback;
        initialize();
    }

    /**
     * clazz must be instantiable through a public no-argument constructor, because one instance is
     * created only to choose the Gson.
     */
    public RestClient(Class clazz) {
        mBaseUrl = BASE_URL_DEFAULT;
        checkForCustomSerializer(clazz);
        initialize();
    }

    public RestClient(Class clazz, RestCallback callback) {
        mBaseUrl = BASE_URL_DEFAULT;
        checkForCustomSerializer(clazz);
        mCallback = callback;
        initialize();
    }

    public RestClient(String baseUrl) {
        mBaseUrl = baseUrl;
        mGson = sDefaultGson;
        initialize();
    }

    public RestClient(String baseUrl, RestCallback callback) {
        mBaseUrl = baseUrl;
        mGson = sDefaultGson;
        mCallback = callback;
        initialize();
    }

    public RestClient(String baseUrl, Class clazz) {
        mBaseUrl = baseUrl;
        checkForCustomSerializer(clazz);
        initialize();
    }
    public RestClient(String baseUrl, Class clazz, RestCallback callback) {
        mBaseUrl = baseUrl;
        checkForCustomSerializer(clazz);
        mCallback = callback;
        initialize();
    }

    /**
     * The converter is built from mGson in initialize, so a Gson set here does not reach the
     * Retrofit instance that already exists.
     */
    public void setGson(Gson gson) {
        mGson = gson;
    }

    /**
     * Used by later requestAsync calls that pass no callback. Each call already enqueued keeps the
     * callback it was given.
     */
    public void setCallback(RestCallback callback) {
        mCallback = callback;
    }

    public Retrofit getClient() {
        return mRetrofit;
    }

    /**
     * Creates the service proxy, invokes the named method to get a Call, and executes it, blocking
     * the calling thread. The result is the parsed body. It is null on any caught lookup,
     * invocation, network, debug-status or JSON error, and also for a non-2xx response, whose
     * body() Retrofit leaves null.
     */
    public Object requestSync(Class clazz, String method, Object... params) {
        try {
            // getMethod needs an exact public match. Varargs box the arguments, so the interface
            // must declare Integer or Long rather than int or long, as the interfaces here do.
            Method m = clazz.getMethod(method, getArgumentTypes(params));
            Object api = getClient().create(clazz);
            try {
                Object call = m.invoke(api, params);
                try {
                    return ((Call) call).execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean requestAsync(Class apiClass, String httpMethod, Object... params) {
        return requestAsync(apiClass, httpMethod, mCallback, params);
    }

    public boolean requestAsync(Class apiClass, String httpMethod, final RestCallback callback, Object... params) {
        try {
            Method m = apiClass.getMethod(httpMethod, getArgumentTypes(params));
            Object api = getClient().create(apiClass);
            // Returning true only means the call was queued. The outcome arrives later on the
            // callback, which may be null to ignore it.
            try {
                ((Call) m.invoke(api, params)).enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        // isSuccessful is true for any 2xx status.
                        if (response.isSuccessful()) {
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(response);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        if (callback != null) {
                            callback.onFailure(t);
                        }
                    }
                });
                return true;

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * When the network is available, the toast shows errorMessage and then getJwtForGbst runs.
     * When offline, only a connection message is shown and no token call is made.
     */
    public void onApiCallFailure(Context context, String errorMessage) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToastBottom(context, errorMessage);
            AccountUtil.getJwtForGbst(context);
        } else {
            ToastUtil.showToastBottom(context, R.string.ERROR_CHECK_CONNECTION);
        }
    }

    /**
     * Maps each argument to the class getMethod should match. A class name containing "$" marks a
     * nested or anonymous class; if that class extends something other than Object, its superclass
     * is used. For example, an anonymous Foo$1 extending RequestBody maps to RequestBody. Any
     * other argument uses its own class, so a plain subclass must exactly match the declared type.
     * A null argument stays null.
     */
    private Class<?>[] getArgumentTypes(Object... params) {
        final Class[] types = new Class[params.length];
        for (int i = 0; i < params.length; i += 1) {
            if (params[i] == null) {
                types[i] = null;
            } else if (params[i].getClass().getName().contains("$")
                    && !params[i].getClass().getSuperclass().equals(Object.class)) {
                types[i] = params[i].getClass().getSuperclass();
            } else {
                types[i] = params[i].getClass();
            }
        }
        return types;
    }

    /**
     * When the instance implements both interfaces, the deserializer's Gson wins. If instantiation
     * fails, the exception is printed and mGson keeps its earlier value.
     */
    private void checkForCustomSerializer(Class clazz) {
        try {
            Object object = clazz.newInstance();
            if (object instanceof CustomDeserializerModel) {
                mGson = ((CustomDeserializerModel)object).getGson();
            } else if (object instanceof CustomSerializerModel) {
                mGson = ((CustomSerializerModel)object).getGson();
            } else {
                mGson = sDefaultGson;
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without DEBUG, Retrofit uses its default OkHttp client with no interceptors, so status codes
     * are judged only by Retrofit's isSuccessful.
     */
    private void initialize() {
        if (DEBUG) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClientBuilder.addInterceptor(interceptor);

            for (Integer responseCode : sDefaultValidResponseCodes) {
                mValidResponseCodes.add(responseCode);
            }

            httpClientBuilder.addInterceptor(sResponseInterceptor);
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create(mGson))
                    .client(httpClientBuilder.build())
                    .build();

        } else {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create(mGson))
                    .build();
        }
    }
}
