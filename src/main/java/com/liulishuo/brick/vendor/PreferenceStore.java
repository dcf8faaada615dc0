/*
 * Wraps a private SharedPreferences file and stores objects and lists as Gson JSON strings under
 * string keys. Writes use apply, and serialization or parse errors are printed and swallowed, so
 * reads return null or an empty list rather than throwing. getInstance shares one store backed by
 * a fixed file name.
 */
package com.liulishuo.brick.vendor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于Preferences操作,构造函数的文件名作为key(不带后缀)
 */
public class PreferenceStore {
  private static PreferenceStore instance;

  private SharedPreferences preferences;

  public PreferenceStore(Context context, String filename) {
    preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
  }

  /**
   * Lazily creates the shared instance; only the first call's context is used, and later contexts
   * are ignored.
   */
  public static PreferenceStore getInstance(Context context) {
    if (instance == null) {
      instance = new PreferenceStore(context, "defaultstore");
    }
    return instance;
  }

  public SharedPreferences getPreferences() {
    return preferences;
  }

  public <T> void putList(String key, List<T> list) {
    SharedPreferences.Editor editor = preferences.edit();
    try {
      // A null list serializes to JSON null, so getAsJsonArray throws and nothing is written.
      JsonArray jsonArray = new Gson().toJsonTree(list).getAsJsonArray();
      editor.putString(key,jsonArray.toString());
      editor.apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public <T> T getObject(String key,Class<T>cls){
    try {
      Gson gson = new Gson();
      // A missing key reads as an empty string, which Gson parses to null, so the method returns
      // null.
      String json = preferences.getString(key,"");
      T object = gson.fromJson(json,cls);
      return object;
    }catch (Exception e){
      e.printStackTrace();

    }
    return null;
  }

  public void setObject(String key,Object o){
    SharedPreferences.Editor editor = preferences.edit();
    try {
      Gson gson = new Gson();
      String json = gson.toJson(o);
      editor.putString(key,json);
      editor.apply();
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  public <T> List<T> getList(String key, Class<T> cls) {
    try {
      String json = preferences.getString(key, "");
      Gson gson = new Gson();
      // Parsing as List<Object> leaves elements as Gson maps or primitives, so each one is
      // serialized again and parsed as cls; a missing key gives a null list, the loop throws, and
      // the catch returns an empty list.
      final List<T> list = gson.fromJson(json,
          new ListTypeToken(this).getType());
      for (int i = 0, length = list.size(); i < length; i++) {
        list.set(i, gson.fromJson(gson.toJson(list.get(i)), cls));
      }
      return list;
    } catch (Exception e) {
      return new ArrayList<>();
    }
  }
}
