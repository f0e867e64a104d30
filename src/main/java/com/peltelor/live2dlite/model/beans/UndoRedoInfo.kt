/*
 * Carries undo and redo counts for the given category type.
 */
package com.peltelor.live2dlite.model.beans

class UndoRedoInfo(
    /** 饰品还是参数还是全部 */
    var categoryType: String, var undoSize: Int, var redoSize: Int
)
