/*
 * Groups three mutable integer settings with no defaults, so every one must be supplied.
 */
package com.peltelor.presentation.model.response

data class LGlobalAppConfig(
    var view_pay_entry: Int,
    var view_model_max_level: Int,
    var view_reward_entry: Int
)
