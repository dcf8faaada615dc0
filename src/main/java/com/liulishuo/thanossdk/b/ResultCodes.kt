/*
 * Holds integer result codes as compile-time constants, in one series from 1000 to 1007 and one
 * from 2000 to 2001.
 */
package com.liulishuo.thanossdk.b

object ResultCodes {
    const val CODE_1000 = 1000
    const val CODE_1001 = 1001
    const val CODE_1002 = 1002
    const val CODE_1003 = 1003
    const val CODE_1004 = 1004
    const val CODE_1005 = 1005
    const val CODE_1006 = 1006
    const val CODE_1007 = 1007

    const val CODE_2000 = 2000
    const val CODE_2001 = 2001
}
