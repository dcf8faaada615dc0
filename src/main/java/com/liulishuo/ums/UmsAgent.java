/*
 * Singleton analytics agent that turns events into JSON records, appends them to a cache file, and
 * later closes that file and moves it into an archive directory. Calls arrive as tasks posted to
 * its own HandlerThread, and sendWakeUp, sendSleep and sendPageView all go through sendEvent into
 * writeRecord, which owns the writer and cache file. init must run first: it sets the paths, the
 * UmsOnlineAction, the user id and the common device data that head every cache file. A session id
 * and a per-session sequence number are stamped on each payload. The session id is renewed once
 * more than 30 seconds have passed since the last saved time.
 */
package com.liulishuo.ums;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.liulishuo.brick.util.DeviceUtils;
import com.liulishuo.brick.util.FileUtils;
import com.liulishuo.brick.util.NetWorkHelper;
import com.liulishuo.ums.util.UmsUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UmsAgent {

    private static final String TAG = "UMS.UMSAGENT";
    public static final String LOG_TAG = "LLS_UMS_LOG";
    /**
     * Size limit of 51200 bytes: a cache file at or above it is archived when the writer is
     * opened, or after the next record is written.
     */
    private static final long maxFileSize = 50 * 1024;
    /**
     * Session lifetime in milliseconds: a gap of more than 30000 ms since the last saved time
     * starts a new session id.
     */
    private static final long sessionTimeout = 30000;

    /**
     * Static field that init replaces with a string naming the app and its version name; before
     * init it reports an unknown version.
     */
    @SuppressFBWarnings("MS_CANNOT_BE_FINAL")
    public static String userAgent = String.format("Ums/%s (%s;Android %s;)",
            "unknown",
            DeviceUtils.getModel(),
            DeviceUtils.getOsVersion());

    private boolean initialized = false;
    private BufferedWriter writer = null;
    private File cacheFile = null;
    private String cachePath = "";
    String archiveDir = "";
    private String sessionId = "";
    String appName = "";

    /**
     * Device and app fields built once in init and written as common_data at the head of each new
     * cache file; null until init runs, and setDeviceId edits it in place.
     */
    JSONObject commonData;

    Application application = null;

    /**
     * Set only when the writer is opened, so it measures how long the current cache file has been
     * collecting records, not the time since the last flush.
     */
    private long lastFlushTime = 0;

    private String userId = "";
    private boolean debug = false;
    /**
     * Number for the next event in this session; reset to 0 whenever a new session id is made.
     */
    private long sequence = 0;


    /**
     * Handler on the UmsAgent thread; tasks posted to it run one at a time, in posting order.
     */
    private final Handler mHandler;
    private UmsOnlineAction onlineAction;

    /**
     * Set from the config in init; UmsEvent drops calls while it is true.
     */
    static boolean isStop = false;//是否停服

    /**
     * Returns 0 when no save time was ever stored.
     */
    private long readSessionSaveTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ums_session_id_savetime", Context.MODE_PRIVATE);
        return settings.getLong("session_save_time", 0);
    }

    /**
     * Makes a new id when there is none yet or the last save is over 30 s old: saved at 10000 ms
     * and checked at 45000 ms gives 35000 > 30000. The id is seconds since the epoch, a dot, and a
     * six-digit random number, e.g. "1234.567890". Saving the time at once keeps a quick second
     * call from renewing again. Returns whether a new id was made.
     */
    private synchronized boolean renewSessionId(Context context) {
        long lastSaveTime = readSessionSaveTime(context);
        if (TextUtils.isEmpty(sessionId) || (System.currentTimeMillis() - lastSaveTime) > sessionTimeout) {
            sessionId = String.format("%s.%d",
                    System.currentTimeMillis() / 1000,
                    randomInt(100000, 999999));
            sequence = 0;
            writeSessionTime(context);

            Log.d(TAG, "new SessionId =" + sessionId);
            return true;
        }
        return false;
    }

    /**
     * commit writes the time synchronously, so the saved time is stored before the method returns.
     */
    private void writeSessionTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ums_session_id_savetime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("session_save_time", System.currentTimeMillis());
        editor.commit();
    }

    public static UmsAgent getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder class: the agent, and with it its HandlerThread, is created on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static UmsAgent instance = new UmsAgent();
    }

    /**
     * Returns the current number and then increments it, so a session's events get 0, 1, 2 and so
     * on; it shares a lock with renewSessionId, which resets it.
     */
    private synchronized long getSequence() {
        long current = sequence;
        sequence += 1;
        return current;
    }

    // Closes the JSON array and object of the cache file, then moves it into the archive directory.
    private boolean archiveFile(final File file) {
        // Stays true if an exception is thrown, after the file has been deleted.
        boolean result = true;
        try {
            RandomAccessFile fileWriter = new RandomAccessFile(file, "rw");
            // Each seek goes to the current end, so the two closing characters follow the last
            // record and the file ends as ...,"batch_data":[r1,r2]}.
            fileWriter.seek(file.length());
            fileWriter.write("]".getBytes(Charset.defaultCharset()));
            fileWriter.seek(file.length());
            fileWriter.write("}".getBytes(Charset.defaultCharset()));
            fileWriter.close();
            // The archived file is named by the current time in milliseconds; a name already taken
            // (two archives in one millisecond) moves on to the next, as the rename would replace it.
            long name = System.currentTimeMillis();
            while (new File(archiveDir + File.separator + name).exists()) {
                name++;
            }
            result = file.renameTo(new File(archiveDir + File.separator + name));
            if (result) {
                Log.d(TAG, "ArchiveFile.Success");
            } else {
                Log.d(TAG, "ArchiveFile.Failed");
            }
        } catch (Exception e) {
            FileUtils.delete(file);
            Log.e(TAG, "ArchiveFile.error", e);
        }

        return result;
    }


    /**
     * Rounds a uniform value between min and max, so both ends can come out: with 100000 and
     * 999999 the result runs from 100000 to 999999.
     */
    private int randomInt(int minValue, int maxValue) {
        return (int) Math.round(Math.random() * (double) (maxValue - minValue) + (double) minValue);
    }

    /**
     * Null until init has created it.
     */
    UmsOnlineAction getSessionState() {
        return onlineAction;
    }

    /**
     * Writes a client_wakeup event without forcing a flush or an archive.
     */
    void sendWakeUp() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("action", "client_wakeup");

            sendEvent(EventTypes.EVENT_TYPE_5, map, false, false);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Saving the time now lets refreshSession keep the same session if it is called within 30 s.
     */
    void saveSession(Context context) {
        writeSessionTime(context);
    }

    /**
     * A pause and a resume 20 s apart keep the session; 40 s apart start a new one, with the
     * sequence back at 0.
     */
    void refreshSession(Context context) {
        renewSessionId(context);
    }

    Handler getHandler() {
        return mHandler;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Changes only the in-memory common data, so the new id appears from the next cache file
     * header on; ignored before init.
     */
    public synchronized void setDeviceId(String deviceId) {
        try {
            if (commonData != null) {
                commonData.put("device_id", deviceId);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Starts the worker thread that every posted task runs on.
     */
    private UmsAgent() {
        HandlerThread ht = new HandlerThread("UmsAgent");
        ht.start();
        mHandler = new Handler(ht.getLooper());
    }

    /**
     * Writes the sleep event with flush and archive forced, so the current cache file is closed
     * and archived, then calls startTasks.
     */
    void sendSleep(String srcPageName, int srcPageDuration, String srcPageCategory) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("src_page_name", srcPageName);
            map.put("src_page_duration", String.valueOf(srcPageDuration));
            map.put("action", "client_sleep");
            map.put("src_page_category", srcPageCategory);
            sendEvent(EventTypes.EVENT_TYPE_5, map, true, true);
            onlineAction.startTasks();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private void writeRecord(JSONObject data, boolean forceFlush, boolean forceArchive) {
        try {
            // No open writer: the archive directory is prepared and the cache file is opened for
            // appending; an oversized leftover file is archived first, so a fresh one is started.
            if (writer == null) {
                File archiveFile = new File(archiveDir);
                if (!archiveFile.exists()) {
                    archiveFile.mkdirs();
                }
                cacheFile = new File(cachePath);

                if (cacheFile.exists() && cacheFile.length() >= maxFileSize) {
                    archiveFile(cacheFile);
                }
                if (!cacheFile.exists()) {
                    cacheFile.createNewFile();
                }
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(cacheFile, true), Charset.defaultCharset()));
                lastFlushTime = System.currentTimeMillis();

            }

            // Length on disk, which lags records still in the buffer when forceFlush is false.
            long fileLength = cacheFile.length();
            if (fileLength == 0) {
                // A new cache file starts the JSON object with the user, app and common data.
                writer.write("{");

                writer.write("\"user_id\":\"" + getUserId() + "\",");
                writer.write("\"app_name\":\"" + appName + "\",");

                writer.write("\"common_data\":");

                writer.write(commonData.toString());
                writer.write(",");

                writer.write("\"batch_data\":[");
                writer.write(data.toString());

                // The header is flushed at once so the next call sees a non-zero length and
                // appends with a comma instead of writing a second header.
                writer.flush();
                Log.d(TAG, "SaveInfo.createFile ");
            } else {
                // Records after the first are separated by commas inside batch_data.
                writer.write(",");
                writer.write(data.toString());
                if (forceFlush) {
                    writer.flush();
                }
                Log.d(TAG, "SaveInfo.flush fileLength=" + fileLength);
            }


            // fileLength was taken before this record, so a file of 51200 bytes or more is
            // archived after one more record is added. Example: with a batch interval of 60000,
            // the network up and the writer opened 61000 ms ago, even a small file is archived.
            if (forceArchive || fileLength >= maxFileSize
                    || (onlineAction.isNetworkAvailable() && (System.currentTimeMillis() - lastFlushTime) > onlineAction.getConfig().getBatchInterval())) {
                writer.flush();
                writer.close();
                // Writer and file are cleared only when the rename works; the next call then opens
                // a new empty cache file.
                if (archiveFile(cacheFile)) {
                    writer = null;
                    cacheFile = null;
                    onlineAction.startTasks();
                }
            }
        } catch (Throwable t) {
            // Any failure drops the cache file with its records and clears the state, so the next
            // call starts a new file.
            Log.e(TAG, t.getMessage(), t);
            FileUtils.delete(cacheFile);
            writer = null;
            cacheFile = null;
        }
    }

    /**
     * Adds session id, a random sign, timezone, time and network type to the given object in place
     * and returns it. A failure partway is logged and keeps the fields put so far. sendEvent calls
     * it on the payload, not the outer event.
     */
    JSONObject attachCommonFields(final Context context, JSONObject object, final boolean includeSequence) {
        try {
            object.put("session_id", sessionId);
            object.put("sign", UUID.randomUUID().toString());
            object.put("timezone", UmsUtils.getTimeZone());
            object.put("time", UmsUtils.getTime());
            object.put("network", NetWorkHelper.getNetWorkType(context).toInt());
            // Only calls with includeSequence advance the sequence.
            if (includeSequence) {
                object.put("sn", getSequence());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return object;
    }

    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void init(Application context, String appKey, String appName, String endpoint, String userId, String channel, String deviceId, String secret) {
        if (initialized) {
            return;
        }
        application = context;

        // The session id is set first, so the first event already has one.
        renewSessionId(context);

        this.userAgent = String.format("Ums_%s/%s (%s;Android %s;)",
                appName,
                DeviceUtils.getVersionName(application),
                DeviceUtils.getModel(),
                DeviceUtils.getOsVersion());

        // Archived files go in the ums directory under the app files dir; the live cache file sits
        // beside that directory, named with the package.
        archiveDir = context.getApplicationContext().getFilesDir().getPath()
                + File.separator + "ums";
        this.appName = appName;
        this.cachePath = context.getApplicationContext().getFilesDir().getPath()
                + File.separator + "ums_agent_cached_" + context.getPackageName();

        String appVersion = String.valueOf(DeviceUtils.getVersionCode(application));
        // Built before the user id and stop flag, which both read its config.
        onlineAction = new UmsOnlineAction(new UmsAgentDelegate(this, endpoint, secret, appVersion, appKey));

        // An empty userId falls back to the temp id from the config.
        this.userId = TextUtils.isEmpty(userId) ? onlineAction.getConfig().getTempId() : userId;
        isStop = onlineAction.getConfig().isStop();
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "android");
            object.put("device_id", deviceId);
            object.put("device", DeviceUtils.getDeviceName());

            // carrier falls back to unknown when there is no telephony service or the SIM operator
            // is empty.
            boolean hasCarrier = false;
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String operator = telephonyManager.getSimOperator();
                if (operator != null && operator.length() > 0) {
                    object.put("carrier", operator);
                    hasCarrier = true;
                }
            }
            if (!hasCarrier) {
                object.put("carrier", "unknown");
            }

            object.put("client_os", DeviceUtils.getOsVersion());
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            object.put("resolution", String.format("%dx%d",
                    displayMetrics.widthPixels,
                    displayMetrics.heightPixels));
            // Diagonal in inches, from pixels over dots per inch on each axis, rounded half up to
            // one place: 1080x1920 at 480 dpi gives 2.25 and 4 inches, and sqrt(5.0625 + 16) =
            // 4.589 is stored as "4.6".
            double screenWidth = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
            double screenHeight = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
            double screenInches = Math.sqrt(screenWidth + screenHeight);
            object.put("screen_size", Double.toString(new BigDecimal(Double.toString(screenInches)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()));
            object.put("locale", Locale.getDefault().getLanguage());
            object.put("app_version", appVersion);
            object.put("app_marketing_version", DeviceUtils.getVersionName(application));
            object.put("language", UmsUtils.getLanguage(application));
            object.put("jailbroken", UmsUtils.isRooted() ? 1 : 0);
            object.put("channel", channel);
            object.put("notification", 1);
            object.put("abi", Build.CPU_ABI);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        // Assigned even if a put above threw, so commonData may lack later fields but is not null
        // once init has run.
        commonData = object;
        initialized = true;

        // A non-empty cache file left on disk is closed and archived now, so the first new record
        // starts a fresh file with current common data; this happens only if the archive directory
        // exists.
        try {
            File logDir = new File(archiveDir);
            if (logDir.exists()) {
                cacheFile = new File(cachePath);
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    archiveFile(cacheFile);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // client_init is posted to the handler thread only when reporting is not stopped.
        if (!isStop) {
            Map<String, String> map = new HashMap<>();
            map.put("action", "client_init");
            Runnable task = new ReportRunnable(this, map);
            getHandler().post(task);
        }
    }

    /**
     * Copies params, so the caller's map is left untouched, then sets the page fields over any
     * same-named keys and writes a page_view event; startTasks follows each page view.
     */
    void sendPageView(String pageName, String srcPageName, String category,
                      String srcPageCategory, int srcPageDuration, Map<String, String> params) {
        try {
            Map map;
            if (params != null) {
                map = new HashMap<>(params);
            } else {
                map = new HashMap<>();
            }
            map.put("page_name", pageName);
            map.put("category", category);
            map.put("src_page_name", srcPageName);
            map.put("src_page_duration", String.valueOf(srcPageDuration));
            map.put("action", "page_view");
            map.put("src_page_category", srcPageCategory);

            sendEvent(EventTypes.EVENT_TYPE_5, map, false, false);
            onlineAction.startTasks();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Params become the payload fields, common fields and a sequence number are added to the
     * payload, and the event wraps it as event_type plus payload. A null params map throws inside
     * the try, so the event is logged and dropped.
     */
    void sendEvent(final String aid, final Map<String, String> params,
                   final boolean forceFlush, final boolean forceArchive) {
        try {
            JSONObject payload = new JSONObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                payload.put(entry.getKey(), entry.getValue());
            }
            JSONObject event = new JSONObject();
            event.put("event_type", aid);
            attachCommonFields(application, payload, true);

            event.put("payload", payload);
            writeRecord(event, forceFlush, forceArchive);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

}
