/*
 * Declares a multipart POST to the root of the base URL, returning the response body as a plain
 * String.
 */
package com.fennono.filester.network

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.*

interface TransferApiService {
    @Multipart
    @POST("/")
    suspend fun sendFile(@Part file: MultipartBody.Part): Response<String>
}

object TransferApi {
    var baseUrl = "https://transfer.sh/"

    /**
     * Builds a fresh client on each read, so a later baseUrl change takes effect on the next
     * access.
     */
    val retrofitService: TransferApiService
        get() = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create()).build()
            .create(TransferApiService::class.java)
}
