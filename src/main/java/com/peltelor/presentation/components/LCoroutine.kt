/*
 * Wraps a suspend block so that it runs on a background dispatcher and its result is routed to
 * success or error callbacks on another dispatcher. A caller builds an instance with from, sets
 * callbacks and dispatchers through the chaining setters, and then calls execute or
 * executeWithNoTimeOut. The launched coroutine runs source, then switches to thenDispatcher to
 * sort the result. A null result, a BaseResponse with an unaccepted nonzero statusCode, a timeout
 * or a thrown exception goes to errorConsumer; anything else goes to succConsumer. Uncaught
 * throwables fall to exceptionHandler, which can report through the main-thread Handler.
 */
package com.peltelor.presentation.components

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.peltelor.presentation.model.response.BaseResponse
import com.peltelor.presentation.utils.Check
import com.peltelor.presentation.utils.DialogUtil
import com.peltelor.presentation.view.toast.ExToast
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Source is only invoked when execute or executeWithNoTimeOut launches; each call launches it
 * again in GlobalScope, so the returned Job is the only handle for cancelling it.
 */
class LCoroutine<T>(var source: suspend CoroutineScope.() -> T) {

    companion object {
        /**
         * Same as the constructor, so a chain can start with LCoroutine.from { ... }.
         */
        fun <T> from(call: suspend CoroutineScope.() -> T): LCoroutine<T> {
            return LCoroutine(call)
        }
    }

    /**
     * This flag belongs to the instance, so it stops repeat dialogs only for results of this
     * instance; the dialog callback clears it.
     */
    private var dialogShowing = false

    /**
     * Bound to the main looper, so errors posted from exceptionHandler reach errorConsumer on the
     * main thread whatever thenDispatcher is.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    val tag = "LCoroutine"

    /**
     * With no onError call, errors are only logged.
     */
    private var errorConsumer: (statusCode: Int, resultMsg: String) -> Unit = { statusCode, resultMsg ->
        Log.e(
            tag,
            "statusCode = $statusCode, resultMsg = $resultMsg"
        )
    }

    /**
     * With no onSuccess call, results are dropped.
     */
    private var succConsumer: (result: T) -> Unit = {}

    /**
     * fromDispatcher is read when the coroutine launches, so setFromDispatcher must come before
     * execute.
     */
    private var fromDispatcher: CoroutineDispatcher = Dispatchers.IO

    private var thenDispatcher: CoroutineDispatcher = Dispatchers.Main

    /**
     * Installed on every launched coroutine, so it sees throwables nothing inside the coroutine
     * caught.
     */
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        run {
            Log.e(
                tag,
                "Caught $throwable with suppressed ${throwable.suppressed.contentToString()}"
            )
            // An HttpException is reported only when it gets past every check below. An empty
            // error body, a statusCode other than 10401, or a null or finishing current activity
            // returns without calling errorConsumer.
            if (throwable is HttpException) {
                try {
                    // If response or errorBody is null, the !! throws; the catch swallows it and
                    // the error is still reported with 36865.
                    val response = throwable.response()!!
                    val errorBody = response.errorBody()!!.string()
                    if (Check.isEmpty(errorBody)) {
                        return@CoroutineExceptionHandler
                    }
                    // A body that is not a JSON object throws here and is likewise reported below.
                    val data = JSONObject(errorBody)
                    val statusCode = data.optInt("statusCode")
                    // optInt yields 0 when the key is missing, so such a body returns silently.
                    if (statusCode != 10401) {
                        return@CoroutineExceptionHandler
                    }
                    val activity = L.getActivityMonitorComponent().currentActivity()
                        ?: return@CoroutineExceptionHandler
                    if (activity.isFinishing) {
                        return@CoroutineExceptionHandler
                    }
                } catch (e: Throwable) {
                    // falls through and reports the error below
                }
            }
            handler.post {
                errorConsumer.invoke(36865, "请求数据出错，请重新再试")
            }
        }
    }

    /**
     * Runs an arbitrary block on IO with the same exceptionHandler; it does not use source or any
     * callback.
     */
    fun onExecuteByIO(call: suspend CoroutineScope.() -> Unit): Job {
        return GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
            call()
        }
    }

    /**
     * Returns this so the setters can be chained.
     */
    fun setFromDispatcher(from: CoroutineDispatcher): LCoroutine<T> {
        this.fromDispatcher = from
        return this
    }

    fun setThenDispatcher(then: CoroutineDispatcher): LCoroutine<T> {
        this.thenDispatcher = then
        return this
    }

    fun onSuccess(success: (result: T) -> Unit): LCoroutine<T> {
        this.succConsumer = success
        return this
    }

    /**
     * 此execute，无超时时间
     */
    fun executeWithNoTimeOut(): Job {
        // Only a TimeoutCancellationException, for example from a withTimeout inside source, is
        // caught here. Any other exception from source or the callbacks goes to exceptionHandler.
        return GlobalScope.launch(fromDispatcher + exceptionHandler) {
            try {
                    val result = source()
                    withContext(thenDispatcher) {
                        // The callbacks run on thenDispatcher, Main by default, so they may touch
                        // the UI.
                        if (result == null) {
                            LLog.e(tag, "the result is null")
                            errorConsumer.invoke(
                                36866,
                                "请求数据出错，请重新再试"
                            )
                            return@withContext
                        }
                        if (result is BaseResponse<*>) {
                            // A statusCode of 0 skips this block and reaches succConsumer.
                            if (result.statusCode != 0) {
                                when (result.statusCode) {
                                    10402 -> {
                                        LLog.e(
                                            tag,
                                            "there is other phone use this account"
                                        )
                                        // While one dialog is open, further 10402 results do
                                        // nothing: neither callback is called.
                                        if (dialogShowing) {
                                            return@withContext
                                        }
                                        dialogShowing = true
                                        DialogUtil.showOtherDeviceLoginDialog {
                                            L.getLoginComponent().clearLoginState()
                                            dialogShowing = false
                                        }
                                        return@withContext
                                    }
                                    -60002 -> {
                                        // This nonzero code is handed to the success callback, not
                                        // the error callback.
                                        succConsumer(result as T)
                                        return@withContext
                                    }
                                    else -> {
                                        // The toast shows errorMsg, while errorConsumer gets
                                        // resultMsg.
                                        if (!Check.isEmpty(result.errorMsg)) {
                                            ExToast.makeText(result.errorMsg).show()
                                        }
                                        LLog.e(
                                            tag,
                                            "code = ${result.statusCode}, msg = ${result.resultMsg}"
                                        )
                                        // Appending "" makes a non-null String, so a null
                                        // resultMsg arrives as the text "null".
                                        errorConsumer.invoke(
                                            result.statusCode,
                                            result.resultMsg + ""
                                        )
                                    }
                                }
                                return@withContext
                            }
                        }
                        // A result that is not a BaseResponse always goes to succConsumer.
                        succConsumer(result)
                    }
            } catch (e: TimeoutCancellationException) {
                // The error callback runs on thenDispatcher with code -1.
                e.printStackTrace()
                LLog.e(tag, "request timeout")
                withContext(thenDispatcher) {
                    errorConsumer.invoke(-1, "请检查网络后重新再试～")
                }
            }

        }
    }

    /**
     * Unlike executeWithNoTimeOut, -60209 is also treated as success here, and a general Exception
     * catch sends other failures to onError.
     */
    fun execute(timeout: Long = 30 * 1000L): Job {
        return GlobalScope.launch(fromDispatcher + exceptionHandler) {
            try {
                // The timeout covers source and the callback block together. With the default, a
                // source taking 31000 ms ends in the timeout branch with code -1.
                withTimeout(timeout) {
                    val result = source()
                    withContext(thenDispatcher) {
                        if (result == null) {
                            LLog.e(tag, "the result is null")
                            errorConsumer.invoke(
                                36866,
                                "请求数据出错，请重新再试"
                            )
                            return@withContext
                        }
                        if (result is BaseResponse<*>) {
                            if (result.statusCode != 0) {
                                when (result.statusCode) {
                                    10402 -> {
                                        LLog.e(
                                            tag,
                                            "there is other phone use this account"
                                        )
                                        if (dialogShowing) {
                                            return@withContext
                                        }
                                        dialogShowing = true
                                        DialogUtil.showOtherDeviceLoginDialog {
                                            L.getLoginComponent().clearLoginState()
                                            dialogShowing = false
                                        }
                                        return@withContext
                                    }
                                    -60002 -> {
                                        succConsumer(result as T)
                                        return@withContext
                                    }
                                    -60209 -> {
                                        // This nonzero code is passed to the success callback, as
                                        // -60002 is.
                                        succConsumer(result as T)
                                        return@withContext
                                    }
                                    else -> {
                                        if (!Check.isEmpty(result.errorMsg)) {
                                            ExToast.makeText(result.errorMsg).show()
                                        }
                                        LLog.e(
                                            tag,
                                            "code = ${result.statusCode}, msg = ${result.resultMsg}"
                                        )
                                        errorConsumer.invoke(
                                            result.statusCode,
                                            result.resultMsg + ""
                                        )

                                    }
                                }
                                return@withContext
                            }
                        }
                        succConsumer(result)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                e.printStackTrace()
                LLog.e(tag, "request timeout")
                withContext(thenDispatcher) {
                    errorConsumer.invoke(-1, "请检查网络后重新再试～")
                }
            } catch (e: Exception) {
                // The Exception catch comes after the TimeoutCancellationException catch, so a
                // timeout is reported by the earlier branch. Any other Exception reaches
                // errorConsumer as -1 with its toString. Only throwables that are not Exceptions,
                // or ones thrown inside these catch blocks, reach exceptionHandler.
                e.printStackTrace()
                LLog.e(tag, e.toString())
                withContext(thenDispatcher) {
                    errorConsumer.invoke(-1, e.toString())
                }
            }
        }
    }

    /**
     * Replaces the logging default. Also used by exceptionHandler, which posts to it with 36865.
     */
    fun onError(error: (statusCode: Int, resultMsg: String) -> Unit): LCoroutine<T> {
        this.errorConsumer = error
        return this
    }

}
