/*
 * Builds the ApiService implementation: Retrofit is set up with the caller's base URL and
 * OkHttpClient, Gson for converting bodies, and the RxJava2 adapter so the interface can return
 * Observable and Single. Each getService call builds a new Retrofit instance.
 */
package th.co.midetec.nostramap.model.repository.remote

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpManager{
    /**
     * Retrofit rejects a base URL whose path does not end in '/', throwing
     * IllegalArgumentException when the builder is built.
     */
    fun getService(okHttpClient: OkHttpClient, baseUrl: String): ApiService {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService::class.java)
    }

    companion object {
        fun newInstance(): HttpManager{
            return HttpManager()
        }
    }

}
