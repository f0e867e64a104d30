/*
 * Groups portrait entries under an integer type; the entry list defaults to null.
 */
package com.peltelor.presentation.model.response

data class LUserPortraitBoundsItem(
    var type: Int,      // 配置类型1，表示卡片等使用的人物图  2，表示人设描述时，提示语使用的人物图
    var list: List<LUserPortraitBoundBean>? = null,   // 根据该标识显示对应的提示语，如： type =1，是卡片上的人物展示，卡片点击在con，如果type=2，则显示content文案。
)
