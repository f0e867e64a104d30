/*
 * Uploads a batch of files through AliyunApiStore and reports overall progress and one final state
 * to the caller. Files are queued with addFile, and the callbacks are set before startUpload runs.
 * Two observers are registered in init, keyed by this object's hashCode. They map each store event
 * back to a queued wrapper by its index, mark it uploaded, and record its URL. They emit
 * STATE_SUCCESS once every wrapper is uploaded. release clears the callbacks and unregisters that
 * key.
 */
package com.peltelor.presentation.components

import android.util.SparseArray
import androidx.lifecycle.LifecycleOwner
import com.peltelor.presentation.model.apistore.AliyunApiStore
import com.peltelor.presentation.model.apistore.OssObjectState

class LogUploader(lifecycleOwner: LifecycleOwner) {
    private val aliyunApiStore = AliyunApiStore.create()
    private var stateObserver: (Int) -> Unit = {}
    private var progressObserver: (Int) -> Unit = {}
    /**
     * The observers index this list with the index the store reports. So a file's index must equal
     * its position here: 0, 1, 2 in the order added.
     */
    private val uploadFilesStates = arrayListOf<UploadFilesWrapper>()
    /**
     * This is keyed by the file's own index, not by upload order. Callers can read it after
     * STATE_SUCCESS to get each file's URL.
     */
    private val uploadUrls : SparseArray<String> = SparseArray()

    fun setProgressCallback(progressCallBack: (Int) -> Unit) {
        progressObserver = progressCallBack
    }

    fun getUploadUrls() : SparseArray<String> {
        return uploadUrls
    }


    /**
     * Holds per-file upload status. The uploaded flag drives the all-done check, and progress
     * drives the combined percentage.
     */
    inner class UploadFilesWrapper(logState: OssObjectState) {
        private var uploaded: Boolean = false
        private var progress: Float = 0f
        private var weight: Float = 0.0f
        private var state: OssObjectState = logState

        fun setState(state: OssObjectState) {
            this.state = state
        }

        fun getState(): OssObjectState {
            return this.state
        }

        fun setUploaded(uploaded: Boolean) {
            this.uploaded = uploaded
        }

        fun isUploaded(): Boolean {
            return uploaded
        }

        fun setProgress(progress: Float) {
            this.progress = progress
        }

        fun getProgress(): Float {
            return progress
        }

        fun setWeight(weight: Float) {
            this.weight = weight
        }

        fun getScaledProgress(): Float {
            return progress * state.size / state.size
        }
    }


    init {
        // Called when each file finishes. A missing parameter or a negative index reports failure
        // at once, before the success flag is even looked at.
        aliyunApiStore.observeResult(hashCode(), { event ->
            val (success, param, _) = event
            if (param == null || param.index < 0) {
                stateObserver(STATE_FAILURE)
                return@observeResult
            }

            // If the store reports success but the parameter itself says it did not succeed,
            // nothing is reported to the caller.
            if (success.not() || param == null || !param.isSuccess()) {
                if (success.not()) {
                    stateObserver(STATE_FAILURE)
                }
                return@observeResult
            }

            if (uploadFilesStates.isEmpty())  {
                return@observeResult
            }

            val logState = uploadFilesStates[param.index]
            logState.setUploaded(true)
            // Marks this file done and records its URL, then scans every wrapper to see whether
            // the batch is complete.
            uploadUrls.put(logState.getState().index, logState.getState().ossUrl)
            var flagAllUploaded = true
            uploadFilesStates.forEach {
                if (!it.isUploaded()) {
                    flagAllUploaded = false
                }
            }

            if (flagAllUploaded) {
                stateObserver(STATE_SUCCESS)
            }

        })
        aliyunApiStore.observeProgress(hashCode(), { (ossObjectState, progress) ->
            if (ossObjectState == null || ossObjectState.index < 0 ) {
                stateObserver(STATE_FAILURE)
                return@observeProgress
            }

            if (uploadFilesStates.isEmpty())  {
                stateObserver(STATE_FAILURE)
                return@observeProgress
            }

            val index = ossObjectState.index
            uploadFilesStates[index].setProgress(progress)
            var scaledProgress = 0
            // Each file gets an equal integer share of 100. With four files v is 25. A finished
            // file adds 25, and one at 0.5 adds (0.5 × 25).toInt() = 12, so two finished files
            // plus that one report 62.
            val v: Float = (100 / uploadFilesStates.size).toFloat()
            uploadFilesStates.forEach {
                if (it.isUploaded()) {
                    scaledProgress += v.toInt()
                } else {
                    scaledProgress += (it.getScaledProgress() * v).toInt()
                }
            }
            progressObserver(scaledProgress)
        })
    }

    fun setStateCallback(observer: (Int) -> Unit) {
        stateObserver = observer
    }

    @Throws(AliyunApiStore.InvalidFileException::class)
    fun addFile(filePath: String, index: Int, size: Int) {
        val logState = OssObjectState(filePath, 8)
        // This index is what both observers use to find the wrapper again, so it must match the
        // position the wrapper takes in the list below.
        logState.index = index
        uploadFilesStates.add(UploadFilesWrapper(logState))
    }

    fun clearFiles() {
        uploadFilesStates.clear()
    }

    fun startUpload() {
        if (uploadFilesStates.isEmpty()) {
            stateObserver(STATE_FAILURE)
            return
        }
        // Each queued file is handed to the store only inside the token-refresh callback.
        // STATE_START is reported as soon as refreshToken has been called.
        aliyunApiStore.refreshToken {
            uploadFilesStates.forEach{
                aliyunApiStore.uploadOOSFileAction(hashCode(), it.getState())
            }
        }
        stateObserver(STATE_START)
    }


    fun release() {
        stateObserver = {}
        progressObserver = {}
        // This uses the same hashCode key passed to both observe calls in init, so both observers
        // stop receiving events.
        aliyunApiStore.unRegisterObserve(hashCode())
    }

    companion object {
        const val STATE_START = 1
        const val STATE_SUCCESS = 2
        const val STATE_FAILURE = 3
    }

}
