/*
 * Captures the List<Object> generic type that PreferenceStore.getList passes to Gson.
 */
package com.liulishuo.brick.vendor;

import com.google.gson.reflect.TypeToken;

class ListTypeToken extends TypeToken<java.util.List<Object>> {
  final PreferenceStore store;

  ListTypeToken(PreferenceStore store) {
    this.store = store;
  }
}
