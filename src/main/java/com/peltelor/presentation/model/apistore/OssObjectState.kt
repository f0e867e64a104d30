/*
 * Builds the OSS object key and metadata for one local file. The constructor picks a key prefix
 * and a file name from the resource type. It throws InvalidFileException when the file is missing
 * or the type is unsupported, then records the file size. ossUrl is set later, and the predicates
 * classify the object by type and suffix.
 */
package com.peltelor.presentation.model.apistore

import com.peltelor.presentation.components.L
import com.peltelor.presentation.utils.FileHelper
import com.peltelor.presentation.utils.StringUtil
import java.io.File

/**
 * OSS 资源状态
 * 默认objectKey : objectKey前缀 + 根据localFile新生成的文件名
 *
 * 资源类型	    文件名	        objectKey前缀
 * 1	    android_设备标识_系统当前时间+文件后缀名	    web-video/
 * 2	    android_设备标识_系统当前时间+文件后缀名	    web-image/
 * 3	    android_设备标识_系统当前时间+文件后缀名	    web-headImg/
 * 4	    android_设备标识_系统当前时间+文件后缀名	    web-group/
 * 5	    android_设备标识_系统当前时间+文件后缀名	    web-audio/
 * 6	    由localFile生成	        web_resource/
 * 8	    log_系统当前时间+文件后缀名	    androidLogs/用户标识/
 * 9	    android_设备标识_系统当前时间+文件后缀名	    web-report/
 */
class OssObjectState {
    //文件路径 必传
    var localFile: String? = ""
    //文件后缀
    var fileSuffix: String? = ""
    //文件前缀
    var objectKeyPrefix: String? = ""
    //阿里云文件名
    var objectKey: String? = ""
    //下载或上传后 返回的oss文件URL
    var ossUrl: String?= ""
    //资源类型 必传
    var type = -1

    var size : Long = -1L

    var index = -1

    /**
     * Types 6 and 8 skip the file-existence check, so a missing file still gets a key and, through
     * File.length, a size of 0.
     */
    constructor(localFile: String, type: Int) {
        val file = File(localFile)

        this.localFile = localFile
        this.type = type
        fileSuffix = FileHelper.getFileSuffix(localFile)
        var name: String?

        when (type) {
            //网页资源
            6 -> {
                objectKeyPrefix = "web_resource/"
                // Uses a name derived from the local path by afterFirstSlash instead of a
                // generated one.
                name = StringUtil.afterFirstSlash(localFile)
            }
            //日志
            8 -> {
                objectKeyPrefix = "androidLogs/" + L.getUid() + "/"
                name = "log_" + System.currentTimeMillis() + fileSuffix
            }
            else -> {
                if (!file.isFile){
                    throw AliyunApiStore.InvalidFileException("file is not exist")
                }else{
                    //视频
                    if (type == 1) {
                        objectKeyPrefix = "web-video/"
                    } else if (type == 2) {
                        objectKeyPrefix = "web-image/"
                    } else if (type == 3) {
                        objectKeyPrefix = "web-headImg/"
                    } else if (type == 4) {
                        objectKeyPrefix = "web-group/"
                    } else if (type == 5) {
                        objectKeyPrefix = "web-audio/"
                    } else if (type == 9) {
                        objectKeyPrefix = "web-report/"
                    } else {
                        // Any type outside 1–5 and 9, such as 7, throws here even when the file
                        // exists.
                        throw AliyunApiStore.InvalidFileException("Invalid file config")
                    }

                    // The millisecond time varies the name between uploads; for example, type 2
                    // with ".png" gives "web-image/android_<deviceId>_<millis>.png".
                    name = "android_" +  L.getDeviceId() + "_" + System.currentTimeMillis() + fileSuffix
                }
            }
        }

        objectKey = objectKeyPrefix + name
        size = File(localFile).length()
    }

    companion object

    ///视频
    fun isVideo() : Boolean{
        // True for every type-1 object, and for any type whose suffix is exactly ".mp4".
        return type == 1 || ".mp4" == fileSuffix
    }

    //图片
    fun isImage() : Boolean{
        // Only types 2, 3 and 9 can count as images. ".jpeg" and ".gif" match in any case, while
        // ".jpg" and ".png" match only in lower case.
        return if (type == 2 || type == 9 ||  type == 3) {
            ".jpg" == fileSuffix || ".png" == fileSuffix || ".jpeg" == fileSuffix?.toLowerCase() || ".gif" == fileSuffix?.toLowerCase()
        }else false
    }

    //日志
    fun isLog() : Boolean{
        return type == 8
    }

    //是否上传成功
    fun isSuccess() : Boolean{
        // The empty default gives false until an upload sets a URL.
        return ossUrl != null && ossUrl!!.isNotEmpty()
    }
}
