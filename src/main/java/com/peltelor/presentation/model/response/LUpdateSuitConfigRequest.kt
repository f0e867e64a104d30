/*
 * Holds only a model id string, the class's single field.
 */
package com.peltelor.presentation.model.response

data class LUpdateSuitConfigRequest(
    var modelId: String
) {
}
