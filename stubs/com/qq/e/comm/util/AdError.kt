// Stand-in for the Tencent ad SDK (not served here).
package com.qq.e.comm.util

class AdError(val errorCode: Int, val errorMsg: String)
