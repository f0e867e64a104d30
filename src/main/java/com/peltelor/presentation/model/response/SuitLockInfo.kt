package com.peltelor.presentation.model.response

// 服装解锁情况
data class SuitLockInfo(
    var isUnlocked: Int, // 是否解锁 0:没有解锁 1:解锁
)
