/*
 * Wraps only the utoken value in a Serializable object; LoginBean maps the same key to uToken.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey
import java.io.Serializable

class UTokenBean : Serializable {
    @JsonKey("utoken")
    var uToken: String? = null

}
