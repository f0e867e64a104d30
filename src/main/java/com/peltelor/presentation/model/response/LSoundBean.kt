/*
 * Groups a list of sound entries under a name and an Int version; id and md5 are nullable and can
 * be reassigned.
 */
package com.peltelor.presentation.model.response

import androidx.annotation.Keep

@Keep
data class LSoundBean(val name: String,
                      var id: String?,
                      var md5: String?,
                      val sound_list: List<LSound>,
                      val version: Int)
