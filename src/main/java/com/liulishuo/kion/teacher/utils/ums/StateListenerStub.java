package com.liulishuo.kion.teacher.utils.ums;

/**
 * Empty package-private class with no members or behaviour.
 */
class StateListenerStub {
}
