package com.peltelor.presentation.model.apistore

import android.os.Handler
import android.os.Looper
import com.peltelor.presentation.components.L
import com.peltelor.presentation.components.LCoroutine
import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.model.response.LAliyunToken
import com.peltelor.presentation.utils.Constants
import kotlinx.coroutines.Deferred
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import retrofit2.http.GET
import java.io.File
import java.io.IOException

/**
 * Uploads files to the object store: a security token from GET /misc/upload/token, then each file
 * PUT to bucketDomain + objectKey with the token in the x-oss-security-token header. Results and
 * progress go, on the main thread, to the observers registered under the uploader's key.
 */
class AliyunApiStore private constructor() {

    class InvalidFileException(message: String) : Exception(message)

    private interface TokenApi {
        @GET("/misc/upload/token")
        fun getUploadToken(): Deferred<BaseResponse<LAliyunToken>>
    }

    private val resultObservers = HashMap<Int, (Triple<Boolean, OssObjectState?, String?>) -> Unit>()
    private val progressObservers = HashMap<Int, (Pair<OssObjectState?, Float>) -> Unit>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var token: LAliyunToken? = null

    fun observeResult(key: Int, observer: (Triple<Boolean, OssObjectState?, String?>) -> Unit) {
        resultObservers[key] = observer
    }

    fun observeProgress(key: Int, observer: (Pair<OssObjectState?, Float>) -> Unit) {
        progressObservers[key] = observer
    }

    fun unRegisterObserve(key: Int) {
        resultObservers.remove(key)
        progressObservers.remove(key)
    }

    /** Fetches a new token and then runs callBack; a failure is reported to every result observer. */
    fun refreshToken(callBack: () -> Unit) {
        LCoroutine.from {
            L.getRetrofitComponent().createRetrofit(Constants.BASE_URL).create(TokenApi::class.java)
                .getUploadToken().await()
        }.onSuccess {
            token = it.resultContent
            callBack()
        }.onError { _, msg ->
            resultObservers.values.toList().forEach { it(Triple(false, null, msg)) }
        }.execute()
    }

    /** Uploads state.localFile under state.objectKey; on success state.ossUrl holds its URL. */
    fun uploadOOSFileAction(key: Int, state: OssObjectState) {
        val aliyunToken = token
        Thread {
            val error = try {
                if (aliyunToken == null) throw IOException("no upload token")
                val url = aliyunToken.bucketDomain + state.objectKey
                val request = Request.Builder().url(url)
                    .header("x-oss-security-token", aliyunToken.securityToken)
                    .put(ProgressBody(File(state.localFile!!)) { progress ->
                        mainHandler.post { progressObservers[key]?.invoke(Pair(state, progress)) }
                    })
                    .build()
                L.getRetrofitComponent().getHttpClient().newCall(request).execute().use {
                    if (!it.isSuccessful) throw IOException("upload failed: " + it.code())
                }
                state.ossUrl = url
                null
            } catch (e: IOException) {
                e.toString()
            }
            mainHandler.post { resultObservers[key]?.invoke(Triple(error == null, state, error)) }
        }.start()
    }

    /** The file's bytes as read when the upload starts, telling the fraction written after each chunk. */
    private class ProgressBody(file: File, private val onProgress: (Float) -> Unit) : RequestBody() {
        private val bytes = file.readBytes()

        override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

        override fun contentLength(): Long = bytes.size.toLong()

        override fun writeTo(sink: BufferedSink) {
            var written = 0
            while (written < bytes.size) {
                val n = minOf(8192, bytes.size - written)
                sink.write(bytes, written, n)
                written += n
                onProgress(written.toFloat() / bytes.size)
            }
        }
    }

    companion object {
        fun create(): AliyunApiStore = AliyunApiStore()
    }
}
