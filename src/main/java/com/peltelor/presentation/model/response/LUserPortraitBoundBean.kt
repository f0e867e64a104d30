/*
 * One portrait entry with its description, prompt text and md5 identifier.
 */
package com.peltelor.presentation.model.response

data class LUserPortraitBoundBean (
    var desc: String,       // 造型描述
    var content: String,     // 提示语
    var md5:String           // 造型id
)
