package com.liulishuo.kion.teacher.utils.ums.constant

/**
 * The screens reported to analytics, by page name and category.
 */
enum class UmsPage(val pageName: String, val category: String) {
    PAGE_CLASSES("classes", "home"),
    PAGE_ASSIGNMENT("assignments", "home"),
    PAGE_USER_PROFILE("user_profile", "home"),
    PAGE_INPUT_PHONE("input_phone", "login"),
    PAGE_VERIFICATION("verification", "login"),
    PAGE_ABOUT_US("about_us", "setting"),
    PAGE_PRIVACY("privacy", "setting"),
    PAGE_USER_AGREEMENT("user_agreement", "setting")
}
