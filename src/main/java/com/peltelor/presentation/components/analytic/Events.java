/*
 * Names of analytics events and of the default property keys, used as the event argument to
 * AnalyticComponent.track. Each constant's value is the string the backends receive, so changing a
 * value changes the event name they report and splits it from past data. Event values are in lower
 * camel case, and the trailing comments say where in the app each event fires.
 */
package com.peltelor.presentation.components.analytic;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Events {

    /**
     * These three keys are put into every event's property map by AnalyticTools.logEvent and are
     * listed first by AnalyticItem.propertiesToString; a caller pair using the same key replaces
     * the default value.
     */
    public static final String UID = "uid";
    public static final String TIME = "time";
    public static final String IS_REAL = "isReal";

    public static final String ENTER_LAUNCH = "enterLaunch";         //进入启动页

    public static final String CLICK_LOGIN = "clickLogin";           //点击登录按钮
    public static final String LOGIN_SUCCESS = "loginSuccess";       //登录成功

    public static final String STAY_PAGE = "stayPage";               //页面停留

    public static final String SORT_BY_STAR_UP = "sortByStarUp";     //sort按热度排升序
    public static final String SORT_BY_STAR_DOWN = "sortByStarDown"; //sort按热度排降序
    public static final String SORT_BY_TIME = "sortByTime";           //sort按时间排序
    public static final String FILTER_SERIE = "filterSerie";         //按系列过滤

    public static final String BONUS_POP = "bonusPop";               //弹出奖励框
    public static final String SHARE_BONUS = "shareBonus";           //分享奖励

    public static final String ENTER_SHARE = "enterShare";           //进入分享页面
    public static final String CLICK_SHARE = "clickShare";           //点击分享按钮

    public static final String SOUND_ON = "soundOn";                 //开启音效
    public static final String SOUND_OFF = "soundOff";               //关闭音效

    public static final String ENTER_FUND = "enterFund";             //进入充值页
    public static final String CLICK_FUND = "clickFund";             //点击充值
    public static final String FUND_SUCCESS = "fundSuccess";         //支付成功
    public static final String FUND_FAIL = "fundFail";               //支付错误
    public static final String FUND_CANCEL = "fundCancel";           //支付取消

    public static final String SINGLE_TOUCH = "singleTouch";         //单击
    public static final String TOUCH_DESKTOP = "touchDesktop";       //触摸桌面

    public static final String CLICK_SIGN_IN = "clickSignIn";
    public static final String CLICK_DOUBLE = "clickDouble";
    public static final String DOUBLE_SUCCESS = "doubleSuccess";     //奖励翻倍成功

    public static final String ENTER_CAMERA = "enterCamera";         //进入拍照页
    public static final String TAKE_PHOTO = "takePhoto";             //点按拍照
    public static final String SHARE_PHOTO = "sharePhoto";           //分享照片

    public static final String UNLOCK_EFFECT = "unlockEffect";       //解锁特效
    public static final String USE_EFFECT = "useEffect";             //使用特效

    public static final String CHECK_GIFT = "checkGift";             //查看礼物

    public static final String RECEIVE_GIFT = "receiveGift";         //领取礼物

    public static final String CLICK_SET = "clickSet";                       //点击设置
    public static final String CLICK_UNSET_CALL = "clickUnsetCall";          //点击取消来电设置
    public static final String CLICK_SET_CALL = "clickSetCall";              //点击设置来电
    public static final String ORDER_SUCCESS = "orderSuccess";               //下单成功
    public static final String ORDER_FAIL = "orderFail";                     //下单失败
    public static final String FUND_LAUNCH_FAIL = "fundLaunchFail";          //拉起支付失败
    public static final String ADD_COIN_SUCCESS = "addCoinSuccess";        //充钱成功
    public static final String CLICK_MONEY = "clickMoney";                    //点击钱包
    public static final String USE_SOUND = "useSound";                        //使用音效
    public static final String VIEW_SOUND = "viewSound";                     //点击查看音效
    public static final String VIEW_SAMPLE_SOUND = "viewSampleSound";        //查看试听音频
    public static final String ENTER_SOUND_DETAIL = "enterSoundDetail";      //进入音效详情
    public static final String CLICK_FREE_UNLOCK = "clickFreeUnlock";        //点击免费解锁
    public static final String CLICK_SET_DESKTOP = "clickSetDesktop";        //点击设置桌面
    public static final String USE_AVATAR = "useAvatar";                     //使用头像
    public static final String ENTER_AVATAR_DETAIL = "enterAvatarDetail";   //进入头像详情
    public static final String CLICK_CHANGE_AVATAR = "clickChangeAvatar";   //点击切换头像
    public static final String CLICK_CHANGE_SOUND = "clickChangeSound";     //点击切换声音
    public static final String MONEY_UNLOCK_SUCCESS = "moneyUnlockSuccess";
    public static final String MONEY_UNLOCK = "moneyUnlock";

    public static final String CLICK_AD = "clickAd";
    /**
     * The value starts with a capital letter, and backends get it exactly as written.
     */
    public static final String FINISH_AD = "FinishAd";


    @StringDef({CLICK_SHARE, ENTER_LAUNCH, STAY_PAGE,
            SORT_BY_STAR_UP, SORT_BY_STAR_DOWN, SORT_BY_TIME, FILTER_SERIE, BONUS_POP, SHARE_BONUS, ENTER_SHARE,SOUND_ON,
            SOUND_OFF, ENTER_FUND, CLICK_FUND, FUND_SUCCESS, FUND_FAIL, FUND_CANCEL, SINGLE_TOUCH, TOUCH_DESKTOP, CLICK_SIGN_IN,
            DOUBLE_SUCCESS, ENTER_CAMERA, TAKE_PHOTO, SHARE_PHOTO, UID, TIME, IS_REAL, UNLOCK_EFFECT, CLICK_DOUBLE,
            USE_EFFECT, CHECK_GIFT, RECEIVE_GIFT, CLICK_SET,CLICK_UNSET_CALL,
            CLICK_SET_CALL, ORDER_SUCCESS, ORDER_FAIL, FUND_LAUNCH_FAIL, ADD_COIN_SUCCESS, CLICK_MONEY, USE_SOUND,
            VIEW_SOUND, ENTER_SOUND_DETAIL, VIEW_SAMPLE_SOUND,
            ENTER_AVATAR_DETAIL, USE_AVATAR,
            CLICK_FREE_UNLOCK, CLICK_SET_DESKTOP,
            CLICK_CHANGE_SOUND, CLICK_CHANGE_AVATAR, CLICK_AD, FINISH_AD, MONEY_UNLOCK_SUCCESS, MONEY_UNLOCK, CLICK_LOGIN,LOGIN_SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Core {
    }
}
