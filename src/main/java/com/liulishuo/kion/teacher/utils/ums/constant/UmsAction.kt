/*
 * Lists the user actions sent to analytics. Each constant reports as actionName its own name in
 * lower case, e.g. CLICK_LOGOUT sends "click_logout".
 */
package com.liulishuo.kion.teacher.utils.ums.constant

/**
 * The user actions reported to analytics.
 */
enum class UmsAction(val actionName: String) {
    CLICK_PAGE_BUTTON("click_page_button"),
    CLICK_INFO("click_info"),
    CLICK_ABOUT_US("click_about_us"),
    CLICK_LOGOUT("click_logout"),
    CLICK_READ_AGREED_BUTTON("click_read_agreed_button"),
    GET_SMS_CODE("get_sms_code"),
    CLICK_PRIVACY("click_privacy"),
    CLICK_USER_AGREEMENT("click_user_agreement"),
    CLICK_RESEND_SMS_CODE("click_resend_sms_code"),
    INPUT_SMS_CODE("input_sms_code"),
    CLICK_PRIVACY_UPDATE("click_privacy_update"),
    /**
     * Forced and unforced update alerts report distinct names, so selections on each are counted
     * apart.
     */
    SELECT_UNFORCED_UPDATE_ALERT("select_unforced_update_alert"),
    SELECT_FORCE_UPDATE_ALERT("select_force_update_alert"),
    SELECT_RETRY_UPDATE("select_retry_update")
}
