/*
 * End-to-end Robolectric tests of the chat screen against a local BackendServer, whose ChatServer
 * part acts as the chat backend: login, robot answers, agent transfer, queueing, uploads, voice
 * playback, tickets and ratings. Each chat test builds the screen through open(), which binds
 * MessageService by hand and starts KF5ChatActivity the way the app does. It then drives views and
 * polls the main looper with waitFor until the expected title, row or dialog appears. setUp points
 * ConfigUtils at the server with a token that server issued, and tearDown finishes the screen,
 * destroys the service, closes ChatDataManager and stops the server. Helpers such as find,
 * shownAsSent, uploads and rowOf read the activity's messageList and adapter, while chat.visitor,
 * chat.file and chat.tickets check what reached the server.
 */
package com.kf5.sdk.im.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chosen.album.AlbumPicker;
import com.kf5.sdk.media.AudioRecorder;
import com.kf5.sdk.system.camera.CameraActivity;
import com.kf5.sdk.ticket.ui.FeedBackActivity;
import com.kf5.sdk.ticket.ui.FeedBackDetailsActivity;
import com.kf5.sdk.ticket.ui.LookFeedBackActivity;

import com.kf5.sdk.R;
import com.kf5.sdk.data.db.ChatDataManager;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.Status;
import com.kf5.sdk.im.service.MessageService;
import com.kf5.sdk.system.utils.ClickUtils;
import com.kf5.sdk.system.utils.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class KF5ChatActivityTest {
    private BackendServer server;
    private ChatServer chat;
    private Application app;
    /**
     * Kept so tearDown and reopen can destroy the service the current screen is bound to; it stays
     * null in tests that never call open.
     */
    private ServiceController<MessageService> service;
    /**
     * The current chat screen; reopen replaces it, and tearDown finishes whichever one was opened
     * last.
     */
    private ActivityController<KF5ChatActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        chat = server.part(ChatServer.class);
        app = RuntimeEnvironment.getApplication();
        // Grants the phone-state, camera, storage and recording permissions up front, so the
        // camera, album and voice flows run without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ConfigUtils.setAppid("app-1");
        // The token is issued by the test server for app-1 and user u1; the refused-token test
        // replaces it with one the server never issued.
        ConfigUtils.setUserToken(chat.issueToken("app-1", "u1"));
        // The chat connects to the local server started above.
        ConfigUtils.setChatUrl(server.url());
        // The click debounce is process-wide and the clock starts over in each test: forget the last click.
        ClickUtils.isFastClick(new View(app));
    }

    @After
    public void tearDown() {
        // screen is null in tests that never open the chat, such as the ticket reply thumbnail
        // test.
        if (screen != null) {
            screen.get().finish();
        }
        if (service != null) {
            service.destroy();
        }
        // Closes the chat database so no open handle carries over into the next test.
        ChatDataManager.close();
        server.stop();
    }

    /** Opens the chat as the app does (KF5ChatActivity.start with the user's data); the system binds the service. */
    private KF5ChatActivity open() {
        // Robolectric binds only to a binder registered for the Intent, so the service is created
        // here and its onBind result is registered for the bind Intent before the screen starts.
        service = Robolectric.buildService(MessageService.class).create();
        Intent bind = new Intent(app, MessageService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MessageService.class), service.get().onBind(bind));
        // A plain host activity calls the public start method. The Intent it starts is read back
        // and used to build the chat screen, so the extras are exactly those start writes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KF5ChatActivity.start(host, "u1", "1.2.0", "Android 15(API 35)", "Pixel(sunfish)", "WIFI");
        screen = Robolectric.buildActivity(KF5ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return screen.get();
    }

    /**
     * Polls up to 500 times, running queued main-thread work and then sleeping 20 ms. That gives
     * background threads about 500 × 20 ms = 10 s to deliver before the test fails with the name
     * of what it was waiting for.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Idling first lets callbacks posted by network threads reach the UI before the
            // condition is checked.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.kf5_title_bar_title)).getText().toString();
    }

    /**
     * Moves the main looper clock 600 ms forward before each click, putting time between clicks
     * for the debounce that setUp resets. performClick must return true, meaning the view has a
     * click listener.
     */
    private static void click(View view) {
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(view.performClick());
    }

    /**
     * Returns the first message with that role and text, or null; later duplicates are ignored,
     * and count is used where duplicates matter.
     */
    private static IMMessage find(KF5ChatActivity activity, String role, String text) {
        for (IMMessage message : activity.messageList) {
            if (role.equals(message.getRole()) && text.equals(message.getMessage())) {
                return message;
            }
        }
        return null;
    }

    /**
     * A message counts as sent only when its status is SUCCESS, its row hides the progress bar and
     * the row shows the same text. The row is built fresh from the adapter with a null
     * convertView, so it reflects the adapter's binding and not whatever is on screen.
     */
    private static boolean shownAsSent(KF5ChatActivity activity, IMMessage message) {
        if (message == null) {
            return false;
        }
        int position = activity.messageList.indexOf(message);
        View row = activity.mAdapter.getView(position, null, activity.chatListView);
        return message.getStatus() == Status.SUCCESS
                && row.findViewById(R.id.kf5_progressBar).getVisibility() == View.GONE
                && message.getMessage().equals(((TextView) row.findViewById(R.id.kf5_message_item_chat_text)).getText().toString());
    }

    /** From the robot's row, asks for an agent and waits until one takes the chat. */
    private void chatWithAgent(KF5ChatActivity activity) throws InterruptedException {
        // A title of Robot marks finished login; after the transfer button is tapped, the title
        // changes to the agent's name once an agent takes the chat.
        waitFor("login", () -> "Robot".equals(title(activity)));
        click(activity.findViewById(R.id.kf5_ai_to_agent_btn));
        waitFor("agent", () -> "Agent Amy".equals(title(activity)));
    }

    /**
     * Sends through the agent keyboard, waits until the text is shown as sent, then waits for the
     * agent's reply, which is AGENT_ECHO followed by the same text.
     */
    private void sendToAgent(KF5ChatActivity activity, String text) throws InterruptedException {
        activity.chatEditText.setText(text);
        click(activity.keyBoard.getBtnSend());
        waitFor("sent", () -> shownAsSent(activity, find(activity, IMMessage.ROLE_VISITOR, text)));
        waitFor("reply", () -> find(activity, IMMessage.ROLE_AGENT, ChatServer.AGENT_ECHO + text) != null);
    }

    @Test
    public void openingTheChatConnectsAndLogsInWithTheUsersData() throws Exception {
        KF5ChatActivity activity = open();

        // Once login finishes, the server holds a visitor for this device's uuid, carrying the
        // user id passed to start.
        waitFor("login", () -> "Robot".equals(title(activity)));
        ChatServer.Visitor visitor = chat.visitor(com.kf5.sdk.system.utils.ChatUtils.getUuid(app));
        assertNotNull(visitor);
        assertEquals("u1", visitor.userId);
        // The user data passed to start reaches the server separately from login, so the test
        // polls for it instead of asserting at once.
        waitFor("user data", () -> "Pixel(sunfish)".equals(visitor.custom.optString("phone_type")));
        // While the robot holds the chat, the AI input layout is the one shown.
        assertEquals(View.VISIBLE, activity.keyBoard.getAILayout().getVisibility());
    }

    @Test
    public void aRefusedTokenLeavesTheChatNotConnected() throws Exception {
        // A token the server never issued, so login is refused.
        ConfigUtils.setUserToken("forged");
        KF5ChatActivity activity = open();

        // The title falls back to the not-connected text, and the server keeps no visitor for this
        // device.
        waitFor("refusal", () -> activity.getString(R.string.kf5_not_connected).equals(title(activity)));
        assertEquals(null, chat.visitor(com.kf5.sdk.system.utils.ChatUtils.getUuid(app)));
    }

    @Test
    public void theRobotAnswersAQuestion() throws Exception {
        chat.setRobot(true, "password", "Use the reset link on the login page.");
        KF5ChatActivity activity = open();
        waitFor("login", () -> "Robot".equals(title(activity)));

        // Robot mode has its own edit text and send button, separate from the agent keyboard used
        // by sendToAgent.
        activity.aiEditText.setText("How do I change my password?");
        click(activity.findViewById(R.id.kf5_ai_textview_send_message));

        // The question must be shown as sent before the robot's answer is looked for.
        waitFor("sent", () -> shownAsSent(activity, find(activity, IMMessage.ROLE_VISITOR, "How do I change my password?")));
        waitFor("answer", () -> find(activity, IMMessage.ROLE_ROBOT, "Use the reset link on the login page.") != null);
    }

    @Test
    public void aTextToTheAgentIsShownSentAndTheAgentReplies() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);

        sendToAgent(activity, "Where is my homework?");
        // After the transfer, the IM keyboard layout is the visible one.
        assertEquals(View.VISIBLE, activity.keyBoard.getIMLayout().getVisibility());
    }

    /**
     * Finishes the screen and destroys its service, then opens a new one. Deleting the chat
     * database first leaves no local history, as on a new phone.
     */
    private KF5ChatActivity reopen(boolean keepLocalHistory) {
        screen.get().finish();
        service.destroy();
        if (!keepLocalHistory) {
            app.deleteDatabase(ChatDataManager.DB_NAME);
        }
        return open();
    }

    /**
     * Counts every message with this text in any role, so a duplicated row gives 2 instead of 1.
     */
    private static int count(KF5ChatActivity activity, String text) {
        int count = 0;
        for (IMMessage message : activity.messageList) {
            count += text.equals(message.getMessage()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theHistoryIsShownOnceWhenTheChatReturnsOrOpensAgainAndComesFromTheServerOnANewPhone() throws Exception {
        KF5ChatActivity first = open();
        chatWithAgent(first);
        sendToAgent(first, "hello");

        // another screen (e.g. the user's tickets) comes in front and goes again
        screen.pause().stop().restart().resume();
        assertEquals(1, count(first, "hello"));
        sendToAgent(first, "again");
        assertEquals(1, count(first, ChatServer.AGENT_ECHO + "again"));

        // With local history kept, 'hello' is already listed before login completes.
        KF5ChatActivity again = reopen(true);
        assertEquals(1, count(again, "hello"));
        waitFor("login and sync", () -> "Robot".equals(title(again)));
        // One more second of main-looper time lets any history sync after login land, so a
        // duplicate would show in the counts below.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, count(again, "hello"));
        assertEquals(1, count(again, ChatServer.AGENT_ECHO + "hello"));

        // Without local history, both messages come from the server, and the visitor's text must
        // stay ordered before the agent's echo.
        KF5ChatActivity newPhone = reopen(false);
        waitFor("history", () -> find(newPhone, IMMessage.ROLE_VISITOR, "hello") != null
                && find(newPhone, IMMessage.ROLE_AGENT, ChatServer.AGENT_ECHO + "hello") != null);
        assertTrue(newPhone.messageList.indexOf(find(newPhone, IMMessage.ROLE_VISITOR, "hello"))
                < newPhone.messageList.indexOf(find(newPhone, IMMessage.ROLE_AGENT, ChatServer.AGENT_ECHO + "hello")));
    }

    @Test
    public void withNoAgentOnlineTheVisitorIsToldAndOfferedToLeaveAMessage() throws Exception {
        // Called with no agents, so nobody is online when the transfer is asked for.
        chat.setAgents();
        KF5ChatActivity activity = open();
        waitFor("login", () -> "Robot".equals(title(activity)));

        click(activity.findViewById(R.id.kf5_ai_to_agent_btn));

        // Both a leave-a-message dialog and a toast report that no agent is online.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.kf5_dialogText);
        assertEquals(activity.getString(R.string.kf5_no_agent_online_leaving_message), text.getText().toString());
        assertEquals(activity.getString(R.string.kf5_no_agent_online), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheAgentBusyTheVisitorWaitsInTheQueueUntilTheAgentIsFree() throws Exception {
        // User u2 is put in a chat with the agent first, so this visitor waits in the queue at
        // position 1.
        ChatServer.Visitor other = chat.chatWithAgent("app-1", "u2");
        KF5ChatActivity activity = open();
        waitFor("login", () -> "Robot".equals(title(activity)));

        click(activity.findViewById(R.id.kf5_ai_to_agent_btn));
        // kf5_queue_waiting is formatted with 1, the visitor's queue position.
        waitFor("queue", () -> activity.getString(R.string.kf5_queue_waiting, 1).equals(title(activity)));
        // While queued, messages go through a separate edit text and send button.
        activity.temporaryEditText.setText("I am waiting");
        click(activity.findViewById(R.id.kf5_queue_send_message));
        waitFor("queued text sent", () -> shownAsSent(activity, find(activity, IMMessage.ROLE_VISITOR, "I am waiting")));

        // When u2 leaves, the agent is free and takes this visitor, and normal sending then works.
        chat.leave(other);
        waitFor("agent", () -> "Agent Amy".equals(title(activity)));
        sendToAgent(activity, "Thanks for taking me");
    }

    private static TextView dialogButton(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * True only when the latest dialog is showing and its text view holds exactly this text.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.kf5_dialogText)).getText().toString());
    }

    /** The visitor's uploads, in the order sent. */
    private static java.util.List<IMMessage> uploads(KF5ChatActivity activity) {
        // Keeps list order, so index 0 is the first upload the visitor sent.
        java.util.List<IMMessage> uploads = new ArrayList<>();
        for (IMMessage message : activity.messageList) {
            if (message.getUpload() != null && IMMessage.ROLE_VISITOR.equals(message.getRole())) {
                uploads.add(message);
            }
        }
        return uploads;
    }

    /**
     * An upload counts as sent when its status is SUCCESS, it has a url and the server stores
     * bytes at that url. A null expected skips the byte comparison, for files the app sends in a
     * changed form.
     */
    private boolean sentWithFile(IMMessage message, byte[] expected) {
        byte[] stored = message.getUpload().getUrl() == null ? null : chat.file(message.getUpload().getUrl());
        return message.getStatus() == Status.SUCCESS && stored != null && (expected == null || Arrays.equals(expected, stored));
    }

    /**
     * Writes a solid 0xff3366cc PNG of the given size to the cache dir; the thumbnail test reads
     * that colour back from the middle pixel.
     */
    private File photo(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Taps the album button, takes the Intent the screen started for a result, and answers it with
     * file Uris under AlbumPicker.EXTRA_RESULT_SELECTION.
     */
    private static void pickFromAlbum(KF5ChatActivity activity, File... files) {
        click(activity.findViewById(R.id.kf5_textview_choice_from_image));
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<Uri> picked = new ArrayList<>();
        for (File file : files) {
            picked.add(Uri.fromFile(file));
        }
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(AlbumPicker.EXTRA_RESULT_SELECTION, picked));
    }

    @Test
    public void aPhotoAndAClipFromTheAlbumAndAPhotoFromTheCameraAreUploadedAndSent() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);
        // A 2600 by 1400 photo, checked below to reach the server smaller than the PNG and in
        // another format.
        File big = photo("big.png", 2600, 1400);
        byte[] clip = new byte[50000];
        Arrays.fill(clip, (byte) 7);

        File video = file("clip.mp4", clip);
        // The media player shadow can only open paths that have media info, here 1000 ms long; the
        // clip is 50000 bytes of 7s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        pickFromAlbum(activity, big, video);
        // The clip is the first upload and must arrive byte for byte; the photo is the second, and
        // only its presence is checked because its bytes change.
        waitFor("album sent", () -> uploads(activity).size() == 2 && sentWithFile(uploads(activity).get(0), clip)
                && sentWithFile(uploads(activity).get(1), null));
        byte[] compressed = chat.file(uploads(activity).get(1).getUpload().getUrl());
        assertEquals("png", uploads(activity).get(1).getUpload().getType());
        // The stored photo is smaller than the PNG and starts with 0xFF 0xD8, the JPEG start
        // marker, while the upload still reports the type png.
        assertTrue(compressed.length < big.length() && (compressed[0] & 0xff) == 0xff && (compressed[1] & 0xff) == 0xd8);

        click(activity.findViewById(R.id.kf5_textview_choice_from_camera));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera screen itself runs. Its own capture request is answered with a 320 by 240
        // bitmap in the data extra, and it must finish and hand its result back to the chat.
        CameraActivity shot = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        shadowOf(shot).receiveResult(shadowOf(shot).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        assertTrue(shot.isFinishing());
        shadowOf(activity).receiveResult(camera.intent, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        waitFor("camera photo sent", () -> uploads(activity).size() == 3 && sentWithFile(uploads(activity).get(2), null));
    }

    /** Holds the voice button while the speech is recorded, then lets go; gives the recorded file. */
    private static File record(KF5ChatActivity activity, byte[] speech) throws Exception {
        // A long click starts recording. The test then writes the speech bytes into the recorder's
        // file path itself, and an ACTION_UP at the same uptime releases the button.
        View voice = activity.findViewById(R.id.kf5_btn_voice);
        assertTrue(voice.performLongClick());
        File file = new File(AudioRecorder.getInstance(null).getFilePath());
        Files.write(file.toPath(), speech);
        long now = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        return file;
    }

    @Test
    public void aVoiceMessageIsRecordedWhileTheButtonIsHeldThenUploadedAndSent() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);
        // Bytes starting with the AMR header; the server must store them unchanged, and the
        // upload's type is amr.
        byte[] speech = "#!AMR\n0123456789".getBytes();
        record(activity, speech);

        waitFor("voice sent", () -> uploads(activity).size() == 1 && sentWithFile(uploads(activity).get(0), speech));
        assertEquals("amr", uploads(activity).get(0).getUpload().getType());
    }

    @Test
    public void aTapOnAVoiceMessagePlaysItUntilTheChatGoesToTheBack() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);
        File speech = record(activity, "#!AMR\n0123456789".getBytes());
        // Registers 3000 ms of media for the recorded path, so a player created for it can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(speech.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Catches each MediaPlayer the app creates; player[0] always holds the newest one.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        waitFor("voice row", () -> activity.chatListView.findViewById(R.id.kf5_message_item_chat_voice) != null);
        click(activity.chatListView.findViewById(R.id.kf5_message_item_chat_voice));
        MediaPlayer first = player[0];
        // A second tap on the same row releases the first player, whose state becomes END, and
        // starts a new one on the same file.
        click(activity.chatListView.findViewById(R.id.kf5_message_item_chat_voice));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player[0].isPlaying());
        assertEquals(DataSource.toDataSource(speech.getPath()), shadowOf(player[0]).getDataSource());
        // Pausing the screen stops playback, and stopping it releases the player.
        screen.pause();
        assertFalse(player[0].isPlaying());
        screen.stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    /** The agent's message with a file, or null. */
    private static IMMessage received(KF5ChatActivity activity) {
        for (IMMessage message : activity.messageList) {
            if (message.getUpload() != null && IMMessage.ROLE_AGENT.equals(message.getRole())) {
                return message;
            }
        }
        return null;
    }

    /** The row on screen that shows the message, or null. */
    private static View rowOf(KF5ChatActivity activity, IMMessage message) {
        ListView list = activity.chatListView;
        for (int i = 0; message != null && i < list.getChildCount(); i++) {
            if (list.getItemAtPosition(list.getPositionForView(list.getChildAt(i))) == message) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theAgentsEchoOfAPictureShowsInALeftHandPictureRow() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);
        pickFromAlbum(activity, photo("picture.png", 64, 48));

        // The agent's echo of the picture must be in a row that shows the image. It carries the
        // same url as the visitor's upload and has no progress layout.
        waitFor("echo shown", () -> rowOf(activity, received(activity)) != null && ((ImageView) rowOf(activity, received(activity))
                .findViewById(R.id.kf5_message_item_chat_image)).getDrawable() != null);
        assertEquals(uploads(activity).get(0).getUpload().getUrl(), received(activity).getUpload().getUrl());
        assertEquals(null, rowOf(activity, received(activity)).findViewById(R.id.kf5_progress_layout));
    }

    @Test
    public void aTapOnTheAgentsVoiceMessagePlaysItsUrl() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);
        record(activity, "#!AMR\n0123456789".getBytes());
        waitFor("echo shown", () -> rowOf(activity, received(activity)) != null);
        // The echo is played from its server url, not from the local recording.
        String url = received(activity).getUpload().getUrl();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        click(rowOf(activity, received(activity)).findViewById(R.id.kf5_message_item_chat_voice));
        ShadowLooper.idleMainLooper();
        assertTrue(player[0].isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
    }

    @Test
    public void aPictureFromTheAlbumShowsAsAPictureSizedToItAndItsSizeIsRecorded() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);
        pickFromAlbum(activity, photo("picture.png", 64, 48));

        // The recorded width is the picture's 64 px. Below, the row lays the 64 by 48 image out
        // wider than it is tall.
        waitFor("picture shown", () -> uploads(activity).size() == 1 && sentWithFile(uploads(activity).get(0), null)
                && uploads(activity).get(0).getUpload().getWidth() == 64
                && ((ImageView) activity.chatListView.findViewById(R.id.kf5_message_item_chat_image)).getDrawable() != null);
        View picture = activity.chatListView.findViewById(R.id.kf5_message_item_chat_image);
        assertTrue(picture.getLayoutParams().width > picture.getLayoutParams().height);
    }

    @Test
    public void aClipFromTheAlbumShowsItsLength() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);
        File clip = file("clip.mp4", new byte[5000]);
        // 65000 ms is 65 s, one minute and five seconds, so the row shows 01:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        pickFromAlbum(activity, clip);

        waitFor("clip shown", () -> activity.chatListView.findViewById(R.id.kf5_message_item_video_duration) != null);
        assertEquals("01:05", ((TextView) activity.chatListView.findViewById(R.id.kf5_message_item_video_duration)).getText().toString());
    }

    @Test
    public void aClipThePlayerCannotOpenShowsNoLength() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);
        // No media info is registered for this path, so the player cannot open it and the length
        // falls back to 00:00.
        pickFromAlbum(activity, file("broken.mp4", new byte[5000]));

        waitFor("clip shown", () -> activity.chatListView.findViewById(R.id.kf5_message_item_video_duration) != null);
        assertEquals("00:00", ((TextView) activity.chatListView.findViewById(R.id.kf5_message_item_video_duration)).getText().toString());
    }

    @Test
    public void aFailedUploadIsResentFromItsRow() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);
        // While storage is down the upload fails; with storage back, tapping the row's progress
        // layout and confirming the dialog resends the same message without adding another.
        chat.setStorageUp(false);
        pickFromAlbum(activity, photo("small.png", 40, 30));
        waitFor("failed", () -> uploads(activity).size() == 1 && uploads(activity).get(0).getStatus() == Status.FAILED);
        // The row is built once and kept, so it can be passed back as convertView after the
        // resend.
        View row = activity.mAdapter.getView(activity.messageList.indexOf(uploads(activity).get(0)), null, activity.chatListView);

        chat.setStorageUp(true);
        click(row.findViewById(R.id.kf5_progress_layout));
        click(dialogButton(R.id.kf5_dialogRightBtn));

        waitFor("resent", () -> uploads(activity).size() == 1 && sentWithFile(uploads(activity).get(0), null));
        // The failed message's row, reused for the sent one, offers no resend any more.
        activity.mAdapter.getView(activity.messageList.indexOf(uploads(activity).get(0)), row, activity.chatListView);
        assertFalse(row.findViewById(R.id.kf5_progress_layout).performClick());
    }

    @Test
    public void theChosenAgentGroupGetsItsAgent() throws Exception {
        // No free agents and two groups, so the transfer opens the group chooser instead of going
        // straight to an agent.
        chat.setAgents();
        chat.addGroup(7, "Billing", "Payments and refunds", "Bill");
        chat.addGroup(8, "Homework", "Assignments and marks", "Hank");
        KF5ChatActivity activity = open();
        waitFor("login", () -> "Robot".equals(title(activity)));

        click(activity.findViewById(R.id.kf5_ai_to_agent_btn));
        AgentGroupChoseActivity chooser = Robolectric.buildActivity(AgentGroupChoseActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView groups = chooser.findViewById(R.id.kf5_listView);
        // Index 1 is the second group added; choosing it must close the chooser and put that
        // group's agent on the chat.
        View second = groups.getAdapter().getView(1, null, groups);
        assertEquals("Homework", ((TextView) second.findViewById(R.id.kf5_select_group_list_item_title)).getText().toString());
        assertTrue(groups.performItemClick(second, 1, 1));

        assertTrue(chooser.isFinishing());
        waitFor("agent of the group", () -> "Hank".equals(title(activity)));
    }

    @Test
    public void outOfHoursTheVisitorLeavesAMessageAndFindsItAmongTheTickets() throws Exception {
        // Outside service time, the transfer is answered with a dialog that offers the feedback
        // form.
        chat.setInServiceTime(false);
        KF5ChatActivity activity = open();
        waitFor("login", () -> "Robot".equals(title(activity)));

        click(activity.findViewById(R.id.kf5_ai_to_agent_btn));
        waitFor("dialog", () -> dialogShows(activity.getString(R.string.kf5_not_in_service_time)));
        click(dialogButton(R.id.kf5_dialogRightBtn));
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((TextView) form.findViewById(R.id.kf5_feed_back_content_et)).setText("Please call me back");
        click(form.findViewById(R.id.kf5_right_text_view));
        waitFor("left", form::isFinishing);
        // The ticket reached the server under the user id set at login.
        assertEquals("u1", chat.tickets().get(0).getString("user_id"));

        // The title bar's right text opens the ticket list.
        click(activity.findViewById(R.id.kf5_right_text_view));
        ActivityController<LookFeedBackActivity> list = Robolectric.buildActivity(LookFeedBackActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ListView tickets = list.get().findViewById(R.id.kf5_listView);
        waitFor("ticket listed", () -> tickets.getAdapter().getCount() == 1);
        View item = tickets.getAdapter().getView(0, null, tickets);
        assertEquals("Please call me back", ((TextView) item.findViewById(R.id.kf5_look_feed_back_listitem_title)).getText().toString());
        // A new ticket shows the first entry of kf5_ticket_status.
        assertEquals(activity.getResources().getStringArray(R.array.kf5_ticket_status)[0],
                ((TextView) item.findViewById(R.id.kf5_look_feed_back_listitem_status)).getText().toString());

        // The server adds a reply to ticket 1. Pausing and resuming the list reloads it, and the
        // ticket is then marked as updated.
        chat.replyTicket(1, "Agent Amy", "We will call you today", Collections.emptyMap());
        list.pause().resume();
        waitFor("reply marked", () -> tickets.getAdapter().getView(0, null, tickets).findViewById(R.id.kf5_look_feed_back_listitem_update).getVisibility() == View.VISIBLE);
        // Opening the ticket shows the original and the reply as two comments; afterwards the
        // updated mark becomes invisible.
        tickets.performItemClick(item, 0, 0);
        FeedBackDetailsActivity details = Robolectric.buildActivity(FeedBackDetailsActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        ListView comments = details.findViewById(R.id.kf5_listView);
        waitFor("comments", () -> comments.getAdapter().getCount() == 2);
        assertEquals("We will call you today", ((TextView) comments.getAdapter().getView(1, null, comments)
                .findViewById(R.id.kf5_feed_back_detail_content)).getText().toString());
        assertEquals(View.INVISIBLE, tickets.getAdapter().getView(0, null, tickets).findViewById(R.id.kf5_look_feed_back_listitem_update).getVisibility());
    }

    /** The picture the thumbnail at that index of the reply's attachments shows, or null. */
    private static Bitmap thumbnail(ListView comments, int index) {
        // The reply's attachment grid sits in the second comment row; null until that row, the
        // thumbnail and its bitmap drawable are laid out.
        View item = comments.getChildCount() < 2 ? null
                : ((GridView) comments.getChildAt(1).findViewById(R.id.kf5_feed_back_detai_grid_view)).getChildAt(index);
        Drawable shown = item == null ? null : ((ImageView) item.findViewById(R.id.kf5_image_view)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRepliesPictureAndFileShowAsThumbnailsThatOpenInTheirViewerAndCopyTheirLink() throws Exception {
        // The ticket is filed straight from the form, without opening the chat.
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class, new Intent(app, FeedBackActivity.class)).setup().get();
        ((TextView) form.findViewById(R.id.kf5_feed_back_content_et)).setText("The homework page is blank");
        click(form.findViewById(R.id.kf5_right_text_view));
        waitFor("left", form::isFinishing);
        byte[] png = Files.readAllBytes(photo("screen.png", 64, 48).toPath());
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("screen.png", png);
        files.put("steps.txt", "Open the homework, then tap Submit.".getBytes());
        // The reply carries a PNG and then a text file, so thumbnail 0 is the picture and
        // thumbnail 1 the document.
        chat.replyTicket(1, "Agent Bob", "请看截图", files);

        LookFeedBackActivity list = Robolectric.buildActivity(LookFeedBackActivity.class, new Intent(app, LookFeedBackActivity.class)).setup().get();
        ListView tickets = list.findViewById(R.id.kf5_listView);
        waitFor("ticket listed", () -> tickets.getAdapter().getCount() == 1);
        tickets.performItemClick(tickets.getAdapter().getView(0, null, tickets), 0, 0);
        FeedBackDetailsActivity details = Robolectric.buildActivity(FeedBackDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView comments = details.findViewById(R.id.kf5_listView);
        waitFor("thumbnails", () -> thumbnail(comments, 0) != null && thumbnail(comments, 1) != null);
        Bitmap picture = thumbnail(comments, 0), document = thumbnail(comments, 1);
        // The picture's middle pixel has the colour photo() filled it with; the document thumbnail
        // shows the fill colour of kf5_document_img.
        assertEquals(0xff3366cc, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertEquals(((GradientDrawable) app.getDrawable(R.drawable.kf5_document_img)).getColor().getDefaultColor(),
                document.getPixel(document.getWidth() / 2, document.getHeight() / 2));

        GridView grid = comments.getChildAt(1).findViewById(R.id.kf5_feed_back_detai_grid_view);
        // Tapping the picture starts an ACTION_VIEW Intent whose url serves the same PNG bytes. A
        // long press copies that url to the clipboard and shows the copied toast.
        assertTrue(grid.performItemClick(grid.getChildAt(0), 0, 0));
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertArrayEquals(png, chat.file(opened.getDataString()));
        assertTrue(grid.getChildAt(0).findViewById(R.id.kf5_image_view).performLongClick());
        assertEquals(opened.getDataString(), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.kf5_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAgentsRatingRequestIsAnsweredAndARecalledMessageIsRemoved() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);
        ChatServer.Visitor visitor = chat.visitor(com.kf5.sdk.system.utils.ChatUtils.getUuid(app));
        sendToAgent(activity, "oops, wrong chat");

        // When the server recalls the agent's echo, the screen drops that message and adds a
        // system note in its place.
        chat.revoke(visitor, ChatServer.AGENT_ECHO + "oops, wrong chat");
        waitFor("recalled", () -> find(activity, IMMessage.ROLE_AGENT, ChatServer.AGENT_ECHO + "oops, wrong chat") == null
                && find(activity, IMMessage.ROLE_SYSTEM, "A message was recalled") != null);

        // The rating request shows a dialog; its right button sends the rating, and the server
        // then holds 1 for this visitor.
        chat.askRating(visitor);
        waitFor("rating dialog", () -> dialogShows(activity.getString(R.string.kf5_rating_hint)));
        click(dialogButton(R.id.kf5_dialogRightBtn));
        waitFor("rated", () -> find(activity, IMMessage.ROLE_SYSTEM, activity.getString(R.string.kf5_rating_successfully)) != null);
        assertEquals(1, visitor.rating);
    }
}
