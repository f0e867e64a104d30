/*
 * Groups a user, its resource configuration and greeting in mutable, non-null fields.
 */
package com.peltelor.presentation.model.response

data class LZoneResult(
    var user: LUserBean,
    var res: LUserResConfig,
    var greeting: LUserTouch
)
