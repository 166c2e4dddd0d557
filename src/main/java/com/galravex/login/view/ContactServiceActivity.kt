/*
 * Shows the contact-service screen: onCreate inflates the layout by name, applies setWindowBg, and
 * makes the back image close the activity.
 */
package com.galravex.login.view

import android.os.Bundle
import android.widget.ImageView
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils

class ContactServiceActivity : BaseActivity() {

    lateinit var back:ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this,"contact_service"))
        setWindowBg()
        back = findViewById(ProxyUtils.getControl(this,"ivback"))
        back.setOnClickListener{
            finish()
        }
    }
}
