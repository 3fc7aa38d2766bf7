/*
 * Defines the string values that the Android side uses as event tags and map keys when it
 * exchanges messages with the cocos game layer, plus the name of a global message channel. Each
 * value is matched by its string content, so renaming a constant changes nothing at runtime, but
 * editing its value changes what is sent or recognized.
 */
package org.cocos2dx.javascript.morning.constant

/**
 * Each tag value is kept exactly as written, mixing camel case and snake case, because the string
 * itself is the identifier.
 */
const val TAG_COCOS_INIT_DONE = "cocosInitDone"
const val TAG_COCOS_ERR = "cocos_err"
const val TAG_APP_PIANO_VERIFY = "cocos_req_piano_verify"
const val TAG_APP_REFRESH = "cocos_req_app_refresh"
const val TAG_WRITE_LOG = "write_log"

// 给cocos指定的事件type类型
const val CHANNEL_EVENT_TYPE = "event_type"
// 给cocos事件extra数据
const val CHANNEL_EVENT_EXTRA_DATA = "extra_data"

// 查询midi连接状态
const val TAG_QUERY_MIDI_DEVICE_STATUS = "cocos_query_midi_device_status"
// 查询midi连接后回应设备状态
const val TAG_QUERY_RSP_MIDI_DEVICE_STATUS = "cocos_query_rsp_midi_device_status"
const val TAG_TRACK_DATA = "track_data"

// 来自cocos发起进入支付页面
const val TAG_OPEN_PAY = "openPaymentScene"

// 发回cocos支付结果
const val TAG_OPEN_PAY_RESULT = "openPaymentScene"

// 全局游戏消息通道
const val GAME_HELPER_CHANNEL = "com.pelnonor.helper.channel"


// 开始游戏
const val TAG_GAME_START = "game_start"

// 游戏结束
const val TAG_GAME_OVER = "game_over"

const val OPERN_FAVORITE_NOTIFY = "opern_favorite_notify"

// 登录失效通知
const val REPORT_LOGIN_EXPIRED = "report_login_expired_notify"
