/*
 * Opens one SQLite helper on first use and runs every query, insert, update and delete through its
 * writable database, with the account as the row key.
 */
package com.galravex.lib.db.login

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galravex.lib.SDKContextHolder

/**
 * The saved password accounts, in a local SQLite table keyed by account.
 */
object PasswordLoginSql {

    private const val TABLE = "password_login"

    private class Helper(context: Context) : SQLiteOpenHelper(context, "galravex_sdk.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // Account is the primary key, so the table holds at most one row per account.
            db.execSQL("CREATE TABLE $TABLE (account TEXT PRIMARY KEY, password TEXT, time INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private var helper: Helper? = null

    private fun db(): SQLiteDatabase {
        val context = SDKContextHolder.getContext().applicationContext
        // Built on the first call and reused after that.
        return (helper ?: Helper(context).also { helper = it }).writableDatabase
    }

    private fun values(bean: PasswordLoginBean) = ContentValues().apply {
        put("account", bean.account)
        put("password", bean.password)
        put("time", bean.time)
    }

    /** Newest first. */
    fun query(): List<PasswordLoginBean> {
        val list = ArrayList<PasswordLoginBean>()
        // The cursor is closed by use; columns 0 to 2 follow the projection's order.
        db().query(TABLE, arrayOf("account", "password", "time"), null, null, null, null, "time DESC").use {
            while (it.moveToNext()) list.add(PasswordLoginBean(it.getString(0), it.getString(1), it.getLong(2)))
        }
        return list
    }

    fun insert(bean: PasswordLoginBean) {
        // Replace on conflict: inserting an existing account overwrites its password and time.
        db().insertWithOnConflict(TABLE, null, values(bean), SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun update(bean: PasswordLoginBean) {
        // Only the row with this account changes; an unknown account changes nothing.
        db().update(TABLE, values(bean), "account = ?", arrayOf(bean.account))
    }

    fun delete(bean: PasswordLoginBean) {
        db().delete(TABLE, "account = ?", arrayOf(bean.account))
    }
}
