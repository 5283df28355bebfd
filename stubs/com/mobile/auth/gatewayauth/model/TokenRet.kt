// Stand-in for the one-tap sign-in SDK (not served here).
package com.mobile.auth.gatewayauth.model

import com.google.gson.Gson

class TokenRet(var code: String = "", var msg: String = "", var token: String = "") {
    companion object {
        private val gson = Gson()

        @JvmStatic
        fun fromJson(s: String): TokenRet = gson.fromJson(s, TokenRet::class.java)

        fun toJson(code: String, msg: String, token: String): String = gson.toJson(TokenRet(code, msg, token))
    }
}
