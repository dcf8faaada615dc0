/*
 * Describes a versioned set of downloadable resources and finds which resource serves a given URL.
 * getResource first looks for an exact URL match across the whole list, and only then tries each
 * regex as a full-string match, so an exact entry wins even if an earlier entry's regex would also
 * match. toJson and fromJson round-trip the same keys: md5 and regex are written only when set and
 * come back as null when absent.
 */
package com.liulishuo.lingoweb.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.util.HashUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * manifestJson holds a "version" and a list of "resources", each with a "url"
 * and an optional "md5" and "regex".
 * for matching complicated url, you may set regex other than url
 */
public class Manifest implements Serializable {

    /**
     * One cacheable entry whose url is served directly and whose optional regex lets getResource
     * map other URLs onto it.
     */
    public static class Resource implements Serializable {
        private String url;
        private String md5;
        private String regex;

        public Resource(@NonNull String url, @Nullable String md5, @Nullable String regex) {
            this.url = url;
            this.md5 = md5;
            this.regex = regex;
        }

        public Resource(@NonNull String url, @Nullable String md5) {
            this(url, md5, null);
        }

        @NonNull
        public String getUrl() {
            return url;
        }

        @Nullable
        public String getMd5() {
            return md5;
        }

        @Nullable
        public String getRegex() {
            return regex;
        }

        /**
         * Builds the storage key by hashing url followed by regex, so two entries with the same
         * url but different regexes get different names. For url "a" and regex "b" the hashed
         * input is "ab"; with no regex it is just the url. The null checks also cover a null url
         * by falling back to the regex alone.
         */
        @NonNull
        public String getName() {
            String name = url;
            if (url != null && regex != null) {
                name = url + regex;
            } else if (url != null) {
                name = url;
            } else if (regex != null) {
                name = regex;
            }
            return HashUtil.hash(name);
        }
    }

    private String version;

    private List<Resource> resources;

    public Manifest(String version, List<Resource> resources) {
        this.version = version;
        this.resources = resources;
    }

    public String getVersion() {
        return version;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public Resource getResource(@NonNull String url) {
        // The url must be non-null because equals is called on it, and the result is null when
        // neither pass matches.
        for (Resource resource: resources) {
            if (url.equals(resource.url)) {
                return resource;
            }
        }

        for (Resource resource: resources) {
            if (resource.regex != null) {
                try {
                    Pattern pattern = Pattern.compile(resource.regex);
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.matches()) {
                        return resource;
                    }
                } catch (Exception e) {
                    AppLogger.error("find by regex error", e);
                }
            }
        }

        return null;
    }

    public boolean contains(String url) {
        return getResource(url) != null;
    }

    /**
     * On a JSONException the error is logged and whatever was put so far is still serialized.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("version", version);

            JSONArray array = new JSONArray();
            for (int j = 0; j < resources.size(); j++) {
                Resource resource = resources.get(j);

                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", resource.getUrl());
                if (resource.getMd5() != null) {
                    jsonObject.put("md5", resource.getMd5());
                }

                if (resource.getRegex() != null) {
                    jsonObject.put("regex", resource.getRegex());
                }

                array.put(j, jsonObject);
            }

            object.put("resources", array);
        } catch (JSONException e) {
            AppLogger.error("Manifest convert to Json error", e);
        }
        return object.toString();
    }

    /**
     * Returns null for null input or on any failure, including malformed JSON or a missing
     * version, resources or per-entry url, because getString and getJSONArray throw on absent
     * keys. A single bad entry therefore discards the whole manifest.
     */
    public static Manifest fromJson(String json) {
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                String version = object.getString("version");
                List<Resource> resources = new ArrayList<>();
                JSONArray array = object.getJSONArray("resources");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject oneObj = array.getJSONObject(i);
                    String md5 = null, regex = null;
                    if (oneObj.has("md5")) {
                        md5 = oneObj.getString("md5");
                    }

                    if (oneObj.has("regex")) {
                        regex = oneObj.getString("regex");
                    }

                    resources.add(new Resource(oneObj.getString("url"), md5, regex));
                }
                return new Manifest(version, resources);
            } catch (Exception e) {
                AppLogger.error("Json convert to Manifest error", e);
            }
        }
        return null;
    }
}
