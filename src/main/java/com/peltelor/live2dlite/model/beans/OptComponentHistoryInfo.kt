/*
 * Pairs an operation type string with the component it concerns.
 */
package com.peltelor.live2dlite.model.beans

import com.peltelor.presentation.model.response.UserComponent

class OptComponentHistoryInfo(var optType: String, var component: UserComponent) {
}
