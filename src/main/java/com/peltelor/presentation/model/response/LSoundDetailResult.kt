package com.peltelor.presentation.model.response

/**
 * soundPacket is nullable, so a result may carry no sound packet.
 */
data class LSoundDetailResult(
    var soundPacket: LSoundDetailBean?
)
