// Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer2.ext.okhttp, not served here):
// an HttpDataSource that sends its requests through an okhttp3.Call.Factory.
package com.google.android.exoplayer2.ext.okhttp

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSourceException
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.io.InputStream

class OkHttpDataSource private constructor(
    private val callFactory: Call.Factory,
    defaultRequestProperties: Map<String, String>
) : BaseDataSource(/* isNetwork= */ true), HttpDataSource {

    /**
     * This Factory takes only default request properties. ExoPlayer's also sets the user agent,
     * cache control, content-type predicate and transfer listener.
     */
    class Factory(private val callFactory: Call.Factory) : HttpDataSource.Factory {
        private val defaultRequestProperties = HashMap<String, String>()

        override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>): Factory {
            this.defaultRequestProperties.clear()
            this.defaultRequestProperties.putAll(defaultRequestProperties)
            return this
        }

        override fun createDataSource(): OkHttpDataSource =
            OkHttpDataSource(callFactory, defaultRequestProperties)
    }

    private val defaultRequestProperties = HashMap(defaultRequestProperties)
    private val requestProperties = HttpDataSource.RequestProperties()

    private var dataSpec: DataSpec? = null
    private var response: Response? = null
    private var stream: InputStream? = null
    private var opened = false
    private var bytesToRead = LENGTH_UNSET
    private var bytesRead = 0L

    override fun open(dataSpec: DataSpec): Long {
        this.dataSpec = dataSpec
        bytesRead = 0
        transferInitializing(dataSpec)

        val response = try {
            callFactory.newCall(buildRequest(dataSpec)).execute()
        } catch (e: IOException) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN)
        }
        this.response = response
        val body = response.body!!
        val code = response.code

        // Every non-2xx code throws here. ExoPlayer's OkHttpDataSource instead treats a 416 at
        // exactly the document's end as an empty read, and also checks the content type against a
        // predicate.
        if (code !in 200..299) {
            val headers = response.headers.toMultimap()
            val errorBody = try { body.bytes() } catch (e: IOException) { ByteArray(0) }
            closeResponse()
            // A 416 carries the out-of-range cause that ExoPlayer's readers look for.
            val cause = if (code == 416) DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE) else null
            throw InvalidResponseCodeException(code, response.message, cause, headers, dataSpec, errorBody)
        }

        // A server that ignores Range answers 200 with the whole body: skip up to the position.
        val bytesToSkip = if (code == 200 && dataSpec.position != 0L) dataSpec.position else 0L
        val contentLength = body.contentLength()
        bytesToRead = when {
            dataSpec.length != LENGTH_UNSET -> dataSpec.length
            contentLength != -1L -> contentLength - bytesToSkip
            else -> LENGTH_UNSET
        }
        try {
            if (bytesToSkip > 0) body.source().skip(bytesToSkip)
        } catch (e: IOException) {
            closeResponse()
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN)
        }
        stream = body.byteStream()
        opened = true
        transferStarted(dataSpec)
        return bytesToRead
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        val remaining = if (bytesToRead == LENGTH_UNSET) length.toLong() else bytesToRead - bytesRead
        if (remaining == 0L) return C.RESULT_END_OF_INPUT
        val read = try {
            stream!!.read(buffer, offset, minOf(length.toLong(), remaining).toInt())
        } catch (e: IOException) {
            throw HttpDataSourceException.createForIOException(e, dataSpec!!, HttpDataSourceException.TYPE_READ)
        }
        if (read == -1) return C.RESULT_END_OF_INPUT
        bytesRead += read
        bytesTransferred(read)
        return read
    }

    override fun getUri(): Uri? = response?.let { Uri.parse(it.request.url.toString()) }

    override fun close() {
        if (opened) {
            opened = false
            transferEnded()
        }
        closeResponse()
    }

    override fun getResponseCode(): Int = response?.code ?: -1

    override fun getResponseHeaders(): Map<String, List<String>> =
        response?.headers?.toMultimap() ?: emptyMap()

    override fun setRequestProperty(name: String, value: String) = requestProperties.set(name, value)

    override fun clearRequestProperty(name: String) = requestProperties.remove(name)

    override fun clearAllRequestProperties() = requestProperties.clear()

    private fun buildRequest(dataSpec: DataSpec): Request {
        // ExoPlayer's version adds User-Agent, Cache-Control and "Accept-Encoding: identity"
        // headers, and none are added here, so OkHttp may ask for gzip and unzip it transparently.
        // A malformed URL also throws OkHttp's IllegalArgumentException rather than an
        // HttpDataSourceException.
        val builder = Request.Builder().url(dataSpec.uri.toString())
        val headers = HashMap(defaultRequestProperties)
        headers.putAll(requestProperties.snapshot)
        headers.putAll(dataSpec.httpRequestHeaders)
        headers.forEach { (name, value) -> builder.header(name, value) }
        if (dataSpec.position != 0L || dataSpec.length != LENGTH_UNSET) {
            val end = if (dataSpec.length == LENGTH_UNSET) "" else (dataSpec.position + dataSpec.length - 1).toString()
            builder.header("Range", "bytes=${dataSpec.position}-$end")
        }
        // OkHttp wants a body for POST even when the DataSpec has none.
        val body = dataSpec.httpBody?.toRequestBody()
            ?: if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) ByteArray(0).toRequestBody() else null
        return builder.method(dataSpec.httpMethodString, body).build()
    }

    private fun closeResponse() {
        response?.close()
        response = null
        stream = null
    }

    private companion object {
        const val LENGTH_UNSET = C.LENGTH_UNSET.toLong()
    }
}
