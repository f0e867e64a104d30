/*
 * Holds a pose id and type, and can be parcelled or cloned.
 */
package com.peltelor.presentation.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Pose(
  var poseId: String? = null,
  val type: String? = null,
) : Parcelable, Cloneable {
  @Throws(CloneNotSupportedException::class)
  override fun clone(): Pose {
    // Object.clone makes a shallow field copy, so reassigning the copy's poseId leaves the
    // original unchanged.
    return super.clone() as Pose
  }
}
