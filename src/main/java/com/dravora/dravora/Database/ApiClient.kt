/*
 * Builds a Retrofit instance for Constants.URL with a Gson converter the first time client is
 * read, and hands back that same instance on every later read.
 */
package com.dravora.dravora.Database

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    var retrofit: Retrofit? = null
    val client: Retrofit
        get() {
            if (retrofit == null) {
                retrofit = Retrofit.Builder().baseUrl(Constants.URL).addConverterFactory(GsonConverterFactory.create()).build()
            }
            return retrofit!!
        }
}
