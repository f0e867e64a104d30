package com.peltelor.presentation.model.response

//粒子特效解锁情况
data class ParticleLockInfo(
    var isUnlocked: Int,// 是否解锁 0:没有解锁 1:解锁
)
