/*
 * Records one named parameter value for a specific decoration item.
 */
package com.peltelor.live2dlite.model.beans

class OptParamsHistoryInfo(
    /** 参数对应的饰品类型, 如眉毛 */
    var type: String,
    /** 参数对应的饰品的id */
    var typeId: String,
    var paramId: String, var paramValue: Float
)
