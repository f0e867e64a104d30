/*
 * Holds one saved parameter's id and value, both reassignable.
 */
package com.peltelor.presentation.model.response

class SaveParam(var id: String = "", var value: Float = 0.0f)
