/*
 * Holds only a sound packet id string, the class's single field.
 */
package com.peltelor.presentation.model.response

data class LUpdateSoundConfigRequest(
    var  soundPacketId:String
) {
}
