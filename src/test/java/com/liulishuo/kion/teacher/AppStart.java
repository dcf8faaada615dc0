package com.liulishuo.kion.teacher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.VersionControl;
import okio.Okio;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone would, under Robolectric (not part of the test suite).
 * The backend stand-in and the real BaseApplication start, then the manifest's providers (with its
 * permissions granted, as a user who taps Allow), then its MAIN/LAUNCHER activity. The phone's part:
 * started services run, bound ones are created and hand over their binder, results go back to the
 * activity that asked, an implicit intent goes to the app's activity that takes it (else it leaves the
 * app; one that leaves for a result waits, paused and stopped, for the answer that pick or back gives), and
 * the app's clock keeps up with the terminal's, settling (finished screens go, results and services run) as
 * time passes. Its media player opens a file or an http url (fetched) whose header gives a length (MP4's
 * mvhd, AMR's frames); its speaker prints "-- plays NAME (N ms)" when a player starts; its microphone hears
 * what say gives. Commands from stdin, one per line: tap ID|TEXT (a view without a click of its own in a list
 * row taps the row) | hold ID|TEXT (a long press; one without a long click of its own in a list row holds the
 * row) | lift ID|TEXT (lets go: ACTION_UP) | link ID WORDS | type ID TEXT | pick FILE (the outside app's answer:
 * its uri, or for the camera the picture) | say FILE (what the microphone hears: a recorder stopping after it
 * writes FILE's bytes) | back | wait MS | shot FILE.png | quit.
 * Views are looked up in the popups, then the dialogs, then the activity. After each command the screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppStart.Speaker.class, AppStart.Microphone.class})
public class AppStart {

    /** AMR-NB frame sizes in bytes after the header byte, by the mode in its bits 3-6. */
    private static final int[] AMR_FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

    /** The phone's speaker: a player that starts prints what it plays, and its length. */
    @Implements(MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer {
        @Override
        public void doStart() {
            super.doStart();
            String source = ReflectionHelpers.getField(getDataSource(), "dataSource");
            System.out.println("-- plays " + Uri.parse(source).getLastPathSegment() + " (" + getMediaInfo().duration + " ms)");
        }
    }

    /** The phone's microphone: a recorder that stops after a say writes what was said (the file's bytes). */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static File heard;

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            if (heard == null) return;
            try {
                Files.copy(heard.toPath(), Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            heard = null;
        }
    }

    /** An activity on the stack, with the intent that started it and its request code (-1: no result asked). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent request;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent request, int requestCode) {
            this.controller = controller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private Application app;
    private CharSequence lastToast;
    /** The intent that left the app for a result, whose answer the front screen waits for. */
    private Intent away;

    private static BackendServer backend;

    /** Runs before Robolectric creates BaseApplication, so every host the app uses is the stand-in. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
        // the server has a newer release than the app's 1.7.0, which the update offers
        backend.part(VersionControl.class).release("1.8.0", "1.0.0", "1.8.0：问题修复与体验优化", "kion-1.8.0.apk",
                "kion 1.8.0".getBytes("UTF-8"));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        System.out.println("backend " + backend.url() + ", application " + app.getClass().getName());
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowMediaPlayer.setMediaInfoProvider(AppStart::open);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider((Class<android.content.ContentProvider>) Class.forName(provider.name));
        }
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
        print();
        long wallStart = System.nanoTime(), appStart = SystemClock.uptimeMillis();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] cmd = line.trim().split("\\s+", 3);
            if (cmd[0].isEmpty()) continue;
            if (cmd[0].equals("quit")) break;
            // the app's time passes as the terminal's did
            long behind = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - wallStart) - (SystemClock.uptimeMillis() - appStart);
            if (behind > 0) pass(behind, false);
            try {
                command(cmd);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            print();
        }
    }

    private void command(String[] cmd) throws Exception {
        String key = cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd.length > 1 ? cmd[1] : "";
        switch (cmd[0]) {
            case "tap":
                View view = find(key);
                View row = view.hasOnClickListeners() ? null : row(view);
                if (!view.isEnabled()) {
                    System.out.println("! " + key + " is disabled: the tap does nothing");
                } else if (row != null) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                break;
            case "hold":
                View held = find(key);
                View heldRow = held.isLongClickable() ? null : row(held);
                if (heldRow == null) {
                    held.performLongClick();
                } else {
                    AdapterView<?> list = (AdapterView<?>) heldRow.getParent();
                    int position = list.getPositionForView(heldRow);
                    if (list.getOnItemLongClickListener() != null) {
                        list.getOnItemLongClickListener().onItemLongClick(list, heldRow, position, list.getItemIdAtPosition(position));
                    }
                }
                break;
            case "lift":
                long now = SystemClock.uptimeMillis();
                find(key).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
                break;
            case "say":
                Microphone.heard = file(cmd[1]);
                break;
            case "pick":
                if (away == null) throw new IllegalStateException("no outside app is waiting for an answer");
                File file = file(cmd[1]);
                answer(Activity.RESULT_OK, MediaStore.ACTION_IMAGE_CAPTURE.equals(away.getAction())
                        ? new Intent().putExtra("data", decode(file))
                        : new Intent().setData(Uri.fromFile(file)));
                break;
            case "link":
                TextView text = (TextView) find(cmd[1]);
                int at = text.getText().toString().indexOf(cmd[2]);
                ClickableSpan[] links = at < 0 ? new ClickableSpan[0]
                        : SpannableString.valueOf(text.getText()).getSpans(at, at + cmd[2].length(), ClickableSpan.class);
                if (links.length == 0) throw new IllegalArgumentException("no link on \"" + cmd[2] + "\" in " + cmd[1]);
                links[0].onClick(text);
                break;
            case "type":
                ((EditText) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : "");
                break;
            case "back":
                List<Dialog> dialogs = dialogs();
                if (away != null) {
                    answer(Activity.RESULT_CANCELED, null);
                } else if (!dialogs.isEmpty()) {
                    dialogs.get(0).onBackPressed();
                } else if (!stack.isEmpty()) {
                    top().onBackPressed();
                }
                break;
            case "wait":
                pass(Long.parseLong(cmd[1]), true);
                break;
            case "shot":
                View root = windows().get(0);
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(cmd[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + cmd[1]);
                break;
            default:
                System.out.println("? tap ID|TEXT | hold ID|TEXT | lift ID|TEXT | link ID WORDS | type ID TEXT | pick FILE"
                        + " | say FILE | back | wait MS | shot FILE.png | quit");
        }
    }

    /** Lets MS of the app's time pass in steps of 20, settling after each; sleep: the terminal waits them too. */
    private void pass(long ms, boolean sleep) throws Exception {
        for (long t = 0; t < ms; t += 20) {
            if (sleep) Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(20, ms - t), TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /** The file of that name, which must exist. */
    private static File file(String name) {
        File file = new File(name).getAbsoluteFile();
        if (!file.isFile()) throw new IllegalArgumentException("no file " + file);
        return file;
    }

    /** What a phone's player finds in a data source: a file, or an http url it fetches, whose header gives a length; else null. */
    private static ShadowMediaPlayer.MediaInfo open(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        try {
            byte[] data = name.startsWith("http") ? Okio.buffer(Okio.source(new URL(name).openStream())).readByteArray()
                    : Files.readAllBytes(Paths.get(Uri.parse(name).getPath()));
            int length = length(data);
            return length < 0 ? null : new ShadowMediaPlayer.MediaInfo(length, 0);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The length in ms that the data's header gives: an MP4's mvhd, or 20 ms for each AMR frame; -1 for anything else. */
    private static int length(byte[] data) {
        if (data.length > 8 && new String(data, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
            return mvhd(data, 0, data.length);
        }
        if (!new String(data, 0, Math.min(6, data.length), StandardCharsets.ISO_8859_1).equals("#!AMR\n")) return -1;
        int frames = 0;
        for (int at = 6; at < data.length; frames++) at += 1 + AMR_FRAME[(data[at] >> 3) & 0x0f];
        return frames * 20;
    }

    /** The duration ÷ timescale of the mvhd among the boxes from..to (looking into moov), in ms; -1 without one. */
    private static int mvhd(byte[] data, int from, int to) {
        ByteBuffer in = ByteBuffer.wrap(data);
        for (int at = from; at + 8 <= to; ) {
            long size = in.getInt(at) & 0xffffffffL;
            int header = 8;
            if (size == 1) {
                size = in.getLong(at + 8);
                header = 16;
            } else if (size == 0) {
                size = to - at;
            }
            String type = new String(data, at + 4, 4, StandardCharsets.ISO_8859_1);
            if (size < header) return -1;
            if (type.equals("moov")) return mvhd(data, at + header, (int) Math.min(to, at + size));
            if (type.equals("mvhd")) {
                boolean wide = data[at + header] == 1; // version 1: 64-bit times
                int timescale = in.getInt(at + header + (wide ? 20 : 12));
                long duration = wide ? in.getLong(at + header + 24) : in.getInt(at + header + 16) & 0xffffffffL;
                return (int) (duration * 1000 / timescale);
            }
            at += size;
        }
        return -1;
    }

    /** The picture in the file (read as bytes: decoding a file needs java.io opened to Robolectric). */
    private static Bitmap decode(File file) throws java.io.IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The outside app answers: the screen that asked comes back, with the result. */
    private void answer(int resultCode, Intent data) {
        comeBack(away, resultCode, data);
        away = null;
    }

    /** The front screen comes back: restart, the result of the request (when it asked for one), resume. */
    private void comeBack(Intent request, int resultCode, Intent data) {
        ActivityController<? extends Activity> front = stack.peek().controller;
        front.restart();
        if (request != null) shadowOf(front.get()).receiveResult(request, resultCode, data);
        front.resume();
    }

    /** The row of a list (an AdapterView) that holds the view, or null. */
    private static View row(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) return child;
        }
        return null;
    }

    /**
     * Runs posted work, starts what was started (activities and services), drops what finished and hands
     * its result to the activity below, until nothing changes.
     */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            for (ShadowActivity.IntentForResult next; !stack.isEmpty()
                    && (next = shadowOf(top()).getNextStartedActivityForResult()) != null; changed = true) {
                start(next.intent, next.requestCode);
            }
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; changed = true) {
                // a bind lists its intent there too; Robolectric created that service (robolectric.bindRealServices)
                Map<ComponentName, ?> bound = ReflectionHelpers.getField(ReflectionHelpers.getField(
                        Shadow.extract(InstrumentationRegistry.getInstrumentation()), "realBoundServices"), "records");
                if (bound.containsKey(next.getComponent())) System.out.println("-- service " + name(next) + " bound");
                else startService(next);
            }
            for (Screen done; (done = finishing()) != null; changed = true) {
                boolean front = done == stack.peek();
                stack.remove(done);
                if (front) {
                    done.controller.pause();
                    if (!stack.isEmpty()) {
                        ShadowActivity result = shadowOf(done.controller.get());
                        comeBack(done.requestCode >= 0 ? done.request : null, result.getResultCode(), result.getResultIntent());
                    }
                }
                done.controller.close();
            }
            if (!changed) return;
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        ComponentName target = intent.getComponent();
        if (target == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            ActivityInfo activity = resolved == null ? null : resolved.activityInfo;
            if (activity == null || !app.getPackageName().equals(activity.packageName)) {
                System.out.println("-> leaves the app" + (requestCode < 0 ? ": " : " for an answer (pick FILE, or back): ") + intent);
                if (requestCode >= 0) {
                    away = intent;
                    stack.peek().controller.pause().stop();
                }
                return;
            }
            target = new ComponentName(activity.packageName, activity.name);
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.getClassName());
            // as on a phone: the one in front pauses, the new one comes up, then the one behind stops
            ActivityController<? extends Activity> front = stack.isEmpty() ? null : stack.peek().controller;
            if (front != null) front.pause();
            Screen screen = new Screen(Robolectric.buildActivity(type, new Intent(intent).setComponent(target)).setup(), intent, requestCode);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) stack.pop().controller.close();
            } else if (front != null && !front.get().isFinishing()) {
                front.stop();
            }
            stack.push(screen);
        } catch (ClassNotFoundException e) {
            System.out.println("! not an activity of the app: " + intent);
        }
    }

    /** Runs a started service as the phone does: created once, then onStartCommand for each start. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
        System.out.println("-- service " + name(intent) + " started");
    }

    private static String name(Intent intent) {
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The topmost activity that has finished, still on the stack. */
    private Screen finishing() {
        for (Screen screen : stack) {
            if (screen.controller.get().isFinishing()) return screen;
        }
        return null;
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    /** The dialogs showing, topmost first. */
    private static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) showing.add(0, dialog);
        }
        return showing;
    }

    /** The popups showing, topmost first. */
    private static List<View> popups() {
        List<View> showing = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getClass().getSimpleName().equals("PopupDecorView")) showing.add(0, window);
        }
        return showing;
    }

    /** The windows on screen, topmost first: the showing popups', the dialogs', then the activity's. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>(popups());
        for (Dialog dialog : dialogs()) windows.add(dialog.getWindow().getDecorView());
        if (!stack.isEmpty()) windows.add(top().getWindow().getDecorView());
        return windows;
    }

    /** The view with that id name, or else showing exactly that text, in the topmost window that has one. */
    private View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(key, "id", "android"); // dialog buttons
        for (View window : windows()) {
            View view = id == 0 ? null : window.findViewById(id);
            if (view == null) view = showing(window, key);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + key + " on screen");
    }

    /** The first visible view in the tree that shows exactly that text, or null. */
    private static View showing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("== (no activity: the app has closed)");
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName());
        texts(top().getWindow().getDecorView());
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            System.out.println("-- dialog");
            texts(dialogs.get(i).getWindow().getDecorView());
        }
        List<View> popups = popups();
        for (int i = popups.size() - 1; i >= 0; i--) {
            System.out.println("-- popup");
            texts(popups.get(i));
        }
        if (away != null) System.out.println("-- waiting for the outside app's answer: pick FILE, or back");
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("-- toast: " + toast);
            lastToast = toast;
        }
    }

    private void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : "[" + app.getResources().getResourceEntryName(view.getId()) + "] ";
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + id + shown);
        }
        if (view instanceof WebView) {
            // the page's address, or the text of the HTML the app gave it
            ShadowWebView web = shadowOf((WebView) view);
            String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                    : web.getLastLoadData() != null ? web.getLastLoadData().data : null;
            System.out.println("  [web] " + (html != null ? Html.fromHtml(html).toString().trim() : web.getLastLoadedUrl()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
        }
    }
}
