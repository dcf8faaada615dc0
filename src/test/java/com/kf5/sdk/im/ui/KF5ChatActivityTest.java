package com.kf5.sdk.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.data.db.ChatDataManager;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.Status;
import com.kf5.sdk.im.service.MessageService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class KF5ChatActivityTest {
    private BackendServer server;
    private ChatServer chat;
    private Application app;
    private ServiceController<MessageService> service;
    private ActivityController<KF5ChatActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        chat = server.part(ChatServer.class);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConfigUtils.setAppid("app-1");
        ConfigUtils.setUserToken(chat.issueToken("app-1", "u1"));
        ConfigUtils.setChatUrl(server.url());
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.get().finish();
        }
        if (service != null) {
            service.destroy();
        }
        ChatDataManager.close();
        server.stop();
    }

    /** Opens the chat as the app does (KF5ChatActivity.a with the user's data); the system binds the service. */
    private KF5ChatActivity open() {
        service = Robolectric.buildService(MessageService.class).create();
        Intent bind = new Intent(app, MessageService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MessageService.class), service.get().onBind(bind));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KF5ChatActivity.a(host, "u1", "1.2.0", "Android 15(API 35)", "Pixel(sunfish)", "WIFI");
        screen = Robolectric.buildActivity(KF5ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return screen.get();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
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

    private static void click(View view) {
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(view.performClick());
    }

    private static IMMessage find(KF5ChatActivity activity, String role, String text) {
        for (IMMessage message : activity.messageList) {
            if (role.equals(message.getRole()) && text.equals(message.getMessage())) {
                return message;
            }
        }
        return null;
    }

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
        waitFor("login", () -> "Robot".equals(title(activity)));
        click(activity.findViewById(R.id.kf5_ai_to_agent_btn));
        waitFor("agent", () -> "Agent Amy".equals(title(activity)));
    }

    private void sendToAgent(KF5ChatActivity activity, String text) throws InterruptedException {
        activity.chatEditText.setText(text);
        click(activity.keyBoard.getBtnSend());
        waitFor("sent", () -> shownAsSent(activity, find(activity, IMMessage.ROLE_VISITOR, text)));
        waitFor("reply", () -> find(activity, IMMessage.ROLE_AGENT, ChatServer.AGENT_ECHO + text) != null);
    }

    @Test
    public void openingTheChatConnectsAndLogsInWithTheUsersData() throws Exception {
        KF5ChatActivity activity = open();

        waitFor("login", () -> "Robot".equals(title(activity)));
        ChatServer.Visitor visitor = chat.visitor(com.kf5.sdk.system.utils.ChatUtils.getUuid(app));
        assertNotNull(visitor);
        assertEquals("u1", visitor.userId);
        waitFor("user data", () -> "Pixel(sunfish)".equals(visitor.custom.optString("phone_type")));
        assertEquals(View.VISIBLE, activity.keyBoard.getAILayout().getVisibility());
    }

    @Test
    public void aRefusedTokenLeavesTheChatNotConnected() throws Exception {
        ConfigUtils.setUserToken("forged");
        KF5ChatActivity activity = open();

        waitFor("refusal", () -> activity.getString(R.string.kf5_not_connected).equals(title(activity)));
        assertEquals(null, chat.visitor(com.kf5.sdk.system.utils.ChatUtils.getUuid(app)));
    }

    @Test
    public void theRobotAnswersAQuestion() throws Exception {
        chat.setRobot(true, "password", "Use the reset link on the login page.");
        KF5ChatActivity activity = open();
        waitFor("login", () -> "Robot".equals(title(activity)));

        activity.aiEditText.setText("How do I change my password?");
        click(activity.findViewById(R.id.kf5_ai_textview_send_message));

        waitFor("sent", () -> shownAsSent(activity, find(activity, IMMessage.ROLE_VISITOR, "How do I change my password?")));
        waitFor("answer", () -> find(activity, IMMessage.ROLE_ROBOT, "Use the reset link on the login page.") != null);
    }

    @Test
    public void aTextToTheAgentIsShownSentAndTheAgentReplies() throws Exception {
        KF5ChatActivity activity = open();
        chatWithAgent(activity);

        sendToAgent(activity, "Where is my homework?");
        assertEquals(View.VISIBLE, activity.keyBoard.getIMLayout().getVisibility());
    }

    private KF5ChatActivity reopen(boolean keepLocalHistory) {
        screen.get().finish();
        service.destroy();
        if (!keepLocalHistory) {
            app.deleteDatabase(ChatDataManager.DB_NAME);
        }
        return open();
    }

    private static int count(KF5ChatActivity activity, String text) {
        int count = 0;
        for (IMMessage message : activity.messageList) {
            count += text.equals(message.getMessage()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theHistoryIsShownOnceWhenTheChatOpensAgainAndComesFromTheServerOnANewPhone() throws Exception {
        KF5ChatActivity first = open();
        chatWithAgent(first);
        sendToAgent(first, "hello");

        KF5ChatActivity again = reopen(true);
        assertEquals(1, count(again, "hello"));
        waitFor("login and sync", () -> "Robot".equals(title(again)));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, count(again, "hello"));
        assertEquals(1, count(again, ChatServer.AGENT_ECHO + "hello"));

        KF5ChatActivity newPhone = reopen(false);
        waitFor("history", () -> find(newPhone, IMMessage.ROLE_VISITOR, "hello") != null
                && find(newPhone, IMMessage.ROLE_AGENT, ChatServer.AGENT_ECHO + "hello") != null);
        assertTrue(newPhone.messageList.indexOf(find(newPhone, IMMessage.ROLE_VISITOR, "hello"))
                < newPhone.messageList.indexOf(find(newPhone, IMMessage.ROLE_AGENT, ChatServer.AGENT_ECHO + "hello")));
    }

    @Test
    public void withNoAgentOnlineTheVisitorIsToldAndOfferedToLeaveAMessage() throws Exception {
        chat.setAgents();
        KF5ChatActivity activity = open();
        waitFor("login", () -> "Robot".equals(title(activity)));

        click(activity.findViewById(R.id.kf5_ai_to_agent_btn));

        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.kf5_dialogText);
        assertEquals(activity.getString(R.string.kf5_no_agent_online_leaving_message), text.getText().toString());
        assertEquals(activity.getString(R.string.kf5_no_agent_online), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheAgentBusyTheVisitorWaitsInTheQueueUntilTheAgentIsFree() throws Exception {
        ChatServer.Visitor other = chat.chatWithAgent("app-1", "u2");
        KF5ChatActivity activity = open();
        waitFor("login", () -> "Robot".equals(title(activity)));

        click(activity.findViewById(R.id.kf5_ai_to_agent_btn));
        waitFor("queue", () -> activity.getString(R.string.kf5_queue_waiting, 1).equals(title(activity)));
        activity.temporaryEditText.setText("I am waiting");
        click(activity.findViewById(R.id.kf5_queue_send_message));
        waitFor("queued text sent", () -> shownAsSent(activity, find(activity, IMMessage.ROLE_VISITOR, "I am waiting")));

        chat.leave(other);
        waitFor("agent", () -> "Agent Amy".equals(title(activity)));
        sendToAgent(activity, "Thanks for taking me");
    }
}
