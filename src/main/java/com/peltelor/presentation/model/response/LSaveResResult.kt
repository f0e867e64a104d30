/*
 * Holds a save result: a Long modification timestamp plus an Int sex code.
 */
package com.peltelor.presentation.model.response

import androidx.annotation.Keep

@Keep
data class LSaveResResult(val modifyTimestamp: Long,
                          val sex: Int)
