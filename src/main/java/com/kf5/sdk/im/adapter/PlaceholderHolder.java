/*
 * Declares an empty holder type with no fields or behaviour.
 */
package com.kf5.sdk.im.adapter;

class PlaceholderHolder {
}
