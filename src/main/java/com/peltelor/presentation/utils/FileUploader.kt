/*
 * Uploads a batch of local files for one task id through AliyunApiStore and turns the store's
 * per-file result and progress events into one overall state and percentage. Callers add files and
 * set callbacks, then call startUpload. The observers registered in init update each file's
 * wrapper, fill uploadedUrls and report completion once every wrapper is done. onDestroy detaches
 * the callbacks and unregisters the observers for the task.
 */
package com.peltelor.presentation.utils

import android.util.SparseArray
import com.peltelor.presentation.model.apistore.AliyunApiStore
import com.peltelor.presentation.model.apistore.OssObjectState

class FileUploader(private var taskId: Int) {


    /**
     * Created once per uploader; every observe, upload and unregister call goes through it with
     * this uploader's taskId.
     */
    private val apiStore = AliyunApiStore.create()

    private var stateListener: (Int) -> Unit = {}       // 文件上传状态回调

    private var progressListener: (Int)->Unit = {}      // 文件上传进度回调

    /**
     * Kept in addFile order; result and progress events look up entries by list position using the
     * index carried in the event.
     */
    private val uploadFilesStates = ArrayList<UploadFilesWrapper>()  // 上传的文件信息

    /**
     * Keyed by the index passed to addFile, holding the ossUrl of each file whose upload
     * succeeded.
     */
    val uploadedUrls = SparseArray<String>()            // 已上传的文件链接


    companion object {
        const val STATE_UPLOADING = 1       // 正在上传
        const val STATE_COMPLETED = 2       // 上传完成
        const val STATE_FAILED = 3          // 上传失败
    }

    fun setProgressCallback( progressCallBack: (Int)->Unit){
        progressListener = progressCallBack
    }

    /**
     * 状态回调
     */
    fun setStateCallback(observer: (Int)->Unit){
        stateListener = observer
    }


    /**
     * 添加文件
     */
    @Throws(AliyunApiStore.InvalidFileException::class)
    fun addFile( filePath:String, index:Int, fileSize: Int)
    {
        val state = OssObjectState(filePath, fileSize)
        state.index = index
        val uploadFilesWrapper = UploadFilesWrapper(state)
        uploadFilesStates.add(uploadFilesWrapper)
    }


    /**
     * 清空上传文件的列表
     */
    fun clearFiles(){
        uploadFilesStates.clear()
    }

    /**
     * Runs after the property initializers above, so apiStore, the file list and the default no-op
     * listeners already exist when the observers are registered.
     */
    init {
        apiStore.observeResult(taskId){ state ->
            val data = state.second
            // A missing payload or a negative index reports failure at once.
            if (data==null || data.index < 0 ) {
                stateListener(STATE_FAILED)
                return@observeResult
            }

            // A failed result reports STATE_FAILED; a result whose data is not isSuccess, or one
            // that arrives while the list is empty, is dropped with no callback.
            if (!state.first || !data.isSuccess() || uploadFilesStates.isEmpty()){
                // 仅在结果失败时回调失败
                if (!state.first) stateListener(STATE_FAILED)
                return@observeResult
            }

            val uploadFilesWrapper = uploadFilesStates[data.index]
            uploadFilesWrapper.done = true
            uploadedUrls.put(uploadFilesWrapper.state.index, uploadFilesWrapper.state.ossUrl)
            // Completion fires only when every wrapper is done; a further success event after that
            // reports STATE_COMPLETED again.
            var allDone = true
            uploadFilesStates.forEach { e->
                if (!e.done) allDone = false
            }
            if (allDone) stateListener(STATE_COMPLETED)
        }

        apiStore.observeProgress(taskId) { progress ->
            val state = progress.first
            if (state == null || state.index < 0  || uploadFilesStates.isEmpty()) {
                stateListener(STATE_FAILED)
                return@observeProgress
            }

            val w = uploadFilesStates[state.index]
            w.progress = progress.second
            var total = 0
            // Each file gets an equal integer share; with 4 files each is 25, so one finished file
            // plus one at progress 0.5 gives 25 + 12 = 37.
            val each = 100/uploadFilesStates.size
            uploadFilesStates.forEach { wrapper->
                if (wrapper.done) total += each
                else total += (wrapper.progress * each).toInt()
            }
            progressListener(total)
        }
    }

    /**
     * 启动上传
     */
    fun startUpload(){
        // With no files it reports failure without contacting the store.
        if (uploadFilesStates.isEmpty()) { stateListener(STATE_FAILED); return }
        // Uploads are issued only inside the refreshToken callback, while STATE_UPLOADING below is
        // sent as soon as refreshToken returns, whether or not that callback has run yet.
        apiStore.refreshToken {
            uploadFilesStates.forEach { fileWrapper ->
                apiStore.uploadOOSFileAction(taskId, fileWrapper.state)
            }
        }
        stateListener(STATE_UPLOADING)
    }


    /**
     * 释放资源
     */
    fun onDestroy() {
        // Swapping in no-op listeners keeps late events from reaching the caller.
        stateListener = { }
        progressListener = {}
        apiStore.unRegisterObserve(taskId)
    }


    /**
     * 自己附加上传状态
     */
    inner class UploadFilesWrapper (fileState: OssObjectState){
        var progress = 0.0f
        var done = false
        var state = fileState
    }

}
