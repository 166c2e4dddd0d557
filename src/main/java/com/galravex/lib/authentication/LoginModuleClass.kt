/*
 * Reaches an optional login implementation through reflection. loginClass() looks the class up by
 * name and caches it, and the other calls invoke its methods by name on that class. Each call
 * creates a fresh instance, so no state carries over here between calls.
 */
package com.galravex.lib.authentication

import android.content.Context
import com.galravex.lib.SDKContextHolder
import java.lang.reflect.InvocationTargetException

/**
 * @Description: sdk用户登录 module
 */
object LoginModuleClass {

    private var loginClass: Class<*>? = null

    /**
     * 去获取login的class
     */
    fun loginClass() {
        try {
            // Any failure, including a missing class, is swallowed and leaves loginClass null, so
            // later calls do nothing.
            loginClass = Class.forName("com.galravex.login.LoginModuleService")
        } catch (e: Throwable) {
        }
    }

    /**
     * login init
     * @param login 是否使用登录
     */
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Does nothing until loginClass() has found the class; reflection errors from lookup or
     * invocation propagate to the caller.
     */
    fun loginModuleInit(login: Int) {
        loginClass?.let {
            val loginModuleInit = it.getMethod(
                "loginModuleInit",
                Context::class.java,
                Int::class.java
            )
            loginModuleInit.invoke(
                it.newInstance(),
                SDKContextHolder.getContext(),
                login
            )
        }
    }

    /**
     * 获取登录的userId
     */
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun getUserId(): String {
        loginClass?.let {
            val getUserId = it.getMethod("getUserId")
            return getUserId.invoke(it.newInstance()) as String
        }
        // Returned only when the class was never found.
        return ""
    }
}
