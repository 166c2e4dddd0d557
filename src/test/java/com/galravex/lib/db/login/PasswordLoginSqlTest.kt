/*
 * Checks PasswordLoginSql against the application's database. Rows come back newest first by their
 * number. update replaces the password and number of the row with the same account. delete removes
 * a row by its account alone. One account holds an apostrophe and goes through every call.
 */
package com.galravex.lib.db.login

import com.galravex.lib.SDKContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PasswordLoginSqlTest {

    @Test
    fun savedAccountsNewestFirstUpdatedAndDeletedByAccount() {
        // The SDK context is set before any SQL call is made.
        SDKContextHolder.setSDKContext(RuntimeEnvironment.getApplication())
        PasswordLoginSql.insert(PasswordLoginBean("anna", "pw1", 100))
        PasswordLoginSql.insert(PasswordLoginBean("o'brien", "pw2", 200))
        assertEquals(listOf("o'brien", "anna"), PasswordLoginSql.query().map { it.account })

        // At 300, anna's number is now the largest, so her row moves to the front.
        PasswordLoginSql.update(PasswordLoginBean("anna", "pw3", 300))
        assertEquals(listOf("anna" to "pw3", "o'brien" to "pw2"), PasswordLoginSql.query().map { it.account to it.password })

        PasswordLoginSql.delete(PasswordLoginBean("o'brien", null, 0))
        assertEquals(listOf("anna"), PasswordLoginSql.query().map { it.account })
    }
}
