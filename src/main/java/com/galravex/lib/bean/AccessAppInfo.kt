/*
 * Describes the app embedding the SDK: which host it is, its box id, and whether play duration is
 * reported.
 */
package com.galravex.lib.bean

/**
 * 接入应用信息
 */
class AccessAppInfo {

    /** 接入应用名 */
    var name = Name.DEFAULT

    /** 盒子id */
    var boxId = ""

    /** 是否上报游戏时长 默认上报时长 */
    var isReportDuration = true

    enum class Name(val value: String) {
        BOX_996("996Box"),    //996盒子
        DEFAULT("default");    //默认
    }

    /**
     * Keeps the defaults: name DEFAULT, empty boxId, duration reporting on.
     */
    constructor() {}

    constructor(name: Name, isReportDuration: Boolean) {
        this.name = name
        this.isReportDuration = isReportDuration
    }

    /**
     * Delegates to the two-argument constructor, then sets boxId; the other constructors leave it
     * empty.
     */
    constructor(name: Name, boxId: String, isReportDuration: Boolean) : this(name, isReportDuration) {
        this.boxId = boxId
    }

    /**
     * 判断 接入应用 是否 996盒子
     */
    fun is996Box(): Boolean = (name == Name.BOX_996)
}
