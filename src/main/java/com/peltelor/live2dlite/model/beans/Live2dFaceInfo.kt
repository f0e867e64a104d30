/*
 * Holds an optional list of face components, null until assigned.
 */
package com.peltelor.live2dlite.model.beans

import com.peltelor.presentation.model.response.UserComponent

class Live2dFaceInfo {
    var faceComponents: List<UserComponent>? = null
}
