/*
 * Holds the gender code strings that GenderEnum compares server values against.
 */
package com.liulishuo.kion.teacher.entity.server

class Gender {
    companion object {
        val GENDER_UNKNOWN = "GENDER_UNKNOWN"
        val MALE = "MALE"
        val FEMALE = "FEMALE"
    }
}
