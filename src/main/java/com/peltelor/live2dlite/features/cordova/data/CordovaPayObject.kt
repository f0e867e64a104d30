/*
 * Carries seven mutable nullable strings, each null by default, so an instance can be built with
 * no arguments and filled in field by field.
 */
package com.peltelor.live2dlite.features.cordova.data

data class CordovaPayObject(
    var appid: String? = null,
    var partnerid: String? = null,
    var prepayid: String? = null,
    var `package`: String? = null,
    var noncestr: String? = null,
    var timestamp: String? = null,
    var sign: String? = null
)
