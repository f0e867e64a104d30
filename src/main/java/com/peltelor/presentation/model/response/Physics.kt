/*
 * Holds the physics id that every Model must be given.
 */
package com.peltelor.presentation.model.response

data class Physics(var physicsId: String? = "")
