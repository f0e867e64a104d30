/*
 * Wraps an optional physics id, null by default, used by LEngineResource.physics.
 */
package com.peltelor.live2dlite.model.response

data class Physics(
    var physicsId:String? = null
) {
}
