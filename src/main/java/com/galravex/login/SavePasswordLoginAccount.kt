/*
 * Saves a password-login account into PasswordLoginSql. An empty account is ignored, a new account
 * is inserted, and an existing one has its password and timestamp updated. As a result, each
 * account written here appears at most once.
 */
package com.galravex.login

import android.text.TextUtils

import com.galravex.lib.db.login.PasswordLoginBean
import com.galravex.lib.db.login.PasswordLoginSql

object SavePasswordLoginAccount {

    /**
     * 保存密码登录账号
     *
     * @param account  账号
     * @param password 密码
     */
    fun saveAccount(account: String, password: String) {
        if (!TextUtils.isEmpty(account)) {
            // 检查现有账户是否与新账户相同。
            val passwordLoginBeans: List<PasswordLoginBean> = PasswordLoginSql.query()
            var index: Int
            index = 0
            // Linear scan using an exact, case-sensitive match. On a match, index stops at that
            // row; otherwise it ends equal to size. For example, 3 saved rows with no match leaves
            // index at 3 and takes the insert branch.
            while (index < passwordLoginBeans.size) {
                if (passwordLoginBeans[index].account.equals(account, ignoreCase = false)) {
                    break
                }
                index++
            }
            if (index >= passwordLoginBeans.size) {
                // 账号不存在  新增
                val newAccount =
                    PasswordLoginBean(account, password, System.currentTimeMillis())
                newAccount.account = account
                newAccount.password = password
                newAccount.time = System.currentTimeMillis()
                PasswordLoginSql.insert(newAccount)
            } else {
                // 账号已存在  更新
                passwordLoginBeans[index].password = password
                val passwordLoginBean = passwordLoginBeans[index]
                passwordLoginBean.time = System.currentTimeMillis()
                PasswordLoginSql.update(passwordLoginBean)
            }
        }
    }
}
