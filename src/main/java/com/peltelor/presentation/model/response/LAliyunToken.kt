/*
 * Holds temporary credentials and bucket details for Aliyun storage, and every field defaults to
 * an empty string.
 */
package com.peltelor.presentation.model.response

data class LAliyunToken(
    val accessKeyId: String = "",
    val securityToken: String = "",
    val accessKeySecret: String = "",
    val expiration: String = "",
    val bucketDomain: String = "",
    val bucketName: String = "",
    val serverTime: String = "",
    val endPoint: String = ""
)
