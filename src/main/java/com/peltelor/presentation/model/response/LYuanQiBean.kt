/*
 * Pairs two integer fields, id and value, in an immutable data class.
 */
package com.peltelor.presentation.model.response

data class LYuanQiBean(val id: Int, val value: Int)
