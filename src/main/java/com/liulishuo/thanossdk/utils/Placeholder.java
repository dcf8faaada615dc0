/*
 * Empty public class with no members and no behaviour.
 */
package com.liulishuo.thanossdk.utils;

public class Placeholder {
}
