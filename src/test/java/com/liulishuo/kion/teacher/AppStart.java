package com.liulishuo.kion.teacher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone would, under Robolectric (not part of the test suite).
 * The backend stand-in and the real BaseApplication start, then the manifest's MAIN/LAUNCHER
 * activity. Commands from stdin, one per line:
 * tap ID | type ID TEXT | back | wait MS | shot FILE.png | quit. After each the screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private CharSequence lastToast;

    private static BackendServer backend;

    /** Runs before Robolectric creates BaseApplication, so every host the app uses is the stand-in. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void run() throws Exception {
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        System.out.println("backend " + backend.url() + ", application " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] cmd = line.trim().split("\\s+", 3);
            if (cmd[0].isEmpty()) continue;
            if (cmd[0].equals("quit")) break;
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
        switch (cmd[0]) {
            case "tap":
                find(cmd[1]).performClick();
                break;
            case "type":
                ((EditText) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : "");
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else if (!stack.isEmpty()) {
                    top().onBackPressed();
                }
                break;
            case "wait":
                long ms = Long.parseLong(cmd[1]);
                for (long t = 0; t < ms; t += 20) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                }
                break;
            case "shot":
                View root = window();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new android.graphics.Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(cmd[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + cmd[1]);
                break;
            default:
                System.out.println("? tap ID | type ID TEXT | back | wait MS | shot FILE.png | quit");
        }
    }

    /** Runs posted work, starts what was started, drops what finished, until nothing changes. */
    private void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                start(next);
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
                changed = true;
            }
            if (!changed) return;
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
            } else if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("! not an activity of the app: " + intent);
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android"); // dialog buttons
        View view = id == 0 ? null : window().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on screen");
        return view;
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("== (no activity: the app has closed)");
            return;
        }
        System.out.println("== " + top().getClass().getSimpleName());
        texts(top().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            texts(dialog.getWindow().getDecorView());
        }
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
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
        }
    }
}
