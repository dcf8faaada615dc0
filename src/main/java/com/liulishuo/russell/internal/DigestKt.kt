/*
 * Hashes bytes with a named MessageDigest algorithm and returns the result as lowercase hex.
 */
package com.liulishuo.russell.internal

import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Adding 0x100 before hex formatting forces three digits, and substring(1) keeps the last two:
 * byte 0x0a gives 10a, then 0a.
 */
@Suppress("SpellCheckingInspection")
@Throws(NoSuchAlgorithmException::class, IOException::class)
internal fun digest(algo: String, input: ByteArray) =
    MessageDigest.getInstance(algo)
        .digest(input).joinToString("") { Integer.toString((it.toInt() and 0xff) + 0x100, 16).substring(1) }

@Throws(NoSuchAlgorithmException::class, IOException::class)
internal fun sha1(input: String) = digest("SHA1", input.toByteArray())
