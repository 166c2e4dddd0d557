/*
 * Model with no listener and an empty onDestroy, so destroying it releases nothing.
 */
package com.galravex.login.model

import com.galravex.lib.base.model.BaseModel

class SetPasswordModel : BaseModel() {
    override fun onDestroy() {

    }
}
