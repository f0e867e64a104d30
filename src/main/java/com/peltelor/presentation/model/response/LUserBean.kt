/*
 * Carries a user's id, name, portrait and identity code, as a Parcelable for passing between
 * components and a Cloneable for copying.
 */
package com.peltelor.presentation.model.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LUserBean(
    var uid: String? = null,
    var userName: String? = null,
    var portrait: String? = null,
    var identityCode: String? = null   // 人机鉴定身份码
): Parcelable, Cloneable{
    public override fun clone(): LUserBean {
        // Object.clone makes a shallow, field-by-field copy.
        return super.clone() as LUserBean
    }
}
