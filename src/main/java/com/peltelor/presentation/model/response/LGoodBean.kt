package com.peltelor.presentation.model.response

// 手机壁纸	phone_wallpaper
// 手机开关机	phone_start_shutdown
// 闹钟	alarm_clock
// 开机广告	open_advertisement
// 手机头像	phone_head
// 修仙元气	immortal_qi
// 仙丹	   immortal_pill
// 神兵	    mystical_weapon
// 坐骑	    mount
// 图片签到	pic_sign
// 背景	    background
// 背包展示	backpack
// 付费通知	paid_notification
// 气泡	    bubble
// 聊天-听_配音	sound_dubbing
data class LGoodBean(
    var goodsId: Long,       // 物品id
    var uid: String = "",       // 用户id
    var name: String = "",       // 物品名称
    var desc: String = "",       // 物品介绍
    var thumbUrl: String = "",    // 物品缩略图
    var num: Int,       // 数量
    var type: Int,       // 物品类型 1:手机壁纸 2:手机开关机 3:闹钟 4:开机广告 5:手机头像 6:修仙元气 7:仙丹 8:神兵 9:图片签到 10:背景装扮 11:个人主页\我的背包展示 15:付费通知 16:气泡 17:聊天-听_配音
    var origin: Int,       // 素材来源 1：官方 2：token 转换获得
    var usage: Int,       // 是否使用 1：在使用
    var status: Int,       // 限时物品 1:全部时间 2:限时活动 5:限时活动
    var createTime: String = "",       // 创建时间 yyyy-MM-dd HH:mm:ss
    var expireTime: String = "",       // 限时结束日期
    var startTime: String = "",       // 限时开始日期
    var price: Int,       // 物品价格
    var yuanqi: Int,       // 物品仙气价格
    var enableAdUnlock: Int,       // 是否开启广告解锁
    var unlocked: Boolean,       // 是否已广告解锁
    val icon: String? = ""          // 物品图片
) {
    //仅线上活动
    fun isOnlyOnlineAct() = status == 3

    //有数量
    fun hasCount() = num > 0

    // 类型 5、6、7、8 不在背包展示
    fun isShowInMyBack(): Boolean = type != 5 && type != 6 && type != 7 && type != 8

}
