/*
 * Holds the parsed config: the packages to prefetch, each with a pid, a version, an optional md5
 * and the path prefixes it can serve offline. getPackage finds a package by pid, getFilename names
 * its stored file, and isSupport tells whether a requested path falls under it. Both classes are
 * Serializable, so a whole config can be written out and read back.
 */
package com.liulishuo.lingoweb.cache;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class PreFetchConfig implements Serializable {
    /**
     * Keeps the server's order; getPackage returns the first match, so a duplicated pid resolves
     * to the earlier entry.
     */
    private ArrayList<PreFetchPackage> packages;

    public PreFetchConfig(ArrayList<PreFetchPackage> packages) {
        this.packages = packages;
    }

    /**
     * Linear scan; returns null when no package has this pid.
     */
    public PreFetchPackage getPackage(int pid) {
        for (PreFetchPackage pfp : packages) {
            if (pfp.getPid() == pid) {
                return pfp;
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<PreFetchPackage> getPackages() {
        return packages;
    }

    public static class PreFetchPackage implements Serializable {
        private int pid;
        private String version;
        private String md5;
        private String[] offlinePaths;

        public PreFetchPackage(int pid, String version, String md5, String[] offlinePaths) {
            this.pid = pid;
            this.version = version;
            this.md5 = md5;
            this.offlinePaths = offlinePaths;
        }

        public int getPid() {
            return pid;
        }

        public String getVersion() {
            return version;
        }

        public String getMd5() {
            return md5;
        }

        /**
         * Example: pid 12 and version 3.1 give 12_3.1.
         */
        public String getFilename() {
            return String.format("%d_%s", pid, version);
        }

        /**
         * Prefix match against each offline path. With paths img/ and css/, img/a.png matches and
         * b/img.png does not; an empty path array never matches.
         */
        public boolean isSupport(@NonNull String filename) {
            for (String path : offlinePaths) {
                if (filename.startsWith(path)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Compares all four fields including the contents of the path array, so two configs parsed
         * separately from unchanged server data compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || PreFetchPackage.class != o.getClass()) return false;

            PreFetchPackage pfp = (PreFetchPackage)o;
            if (pid != pfp.pid) {
                return false;
            }

            if (version != null ? !version.equals(pfp.version) : pfp.version != null) {
                return false;
            }

            if (md5 != null ? !md5.equals(pfp.md5) : pfp.md5 != null) {
                return false;
            }

            return Arrays.equals(offlinePaths, pfp.offlinePaths);
        }

        @Override
        public int hashCode() {
            // Built from the same fields as equals, so equal packages always get equal hashes.
            int result = pid;
            result = 31 * result + (version != null ? version.hashCode() : 0);
            result = 31 * result + (md5 != null ? md5.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(offlinePaths);
            return result;
        }

        @Override
        public String toString() {
            return "PreFetchPackage{" +
                    "pid=" + pid +
                    ", version='" + version + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", offlinePaths=" + Arrays.toString(offlinePaths) +
                    '}';
        }
    }
}
