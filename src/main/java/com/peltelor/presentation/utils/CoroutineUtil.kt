/*
 * Launches suspend blocks on the IO dispatcher in GlobalScope, so each job outlives any caller
 * scope and can only be stopped through the returned Job. Uncaught failures go to a shared handler
 * that prints the exception and its suppressed list, unless the caller passes its own handler.
 */
package com.peltelor.presentation.utils

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CoroutineUtil {

    companion object {

        /**
         * Uses the CoroutineExceptionHandler key, so adding it to a context replaces any earlier
         * handler.
         */
        private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                println("Caught $exception with suppressed ${exception.suppressed.contentToString()}")

            }

        }

        fun getExceptionHandler(): CoroutineExceptionHandler {
            return exceptionHandler
        }

        fun onExecuteByIO(call: suspend CoroutineScope.() -> Unit): Job{
           return GlobalScope.launch(Dispatchers.IO + exceptionHandler){
                call()
            }
        }

        /**
         * The given handler replaces the shared one, so failures are printed only if it prints
         * them.
         */
        fun onExecuteByIOWithHandle(call: suspend CoroutineScope.() -> Unit, handle:CoroutineExceptionHandler):Job{
            return GlobalScope.launch(Dispatchers.IO+ handle){
                call()
            }
        }
    }
}
