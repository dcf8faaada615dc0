/*
 * Runs a chat screen that joins an emoticon keyboard, a message ListView and a ChatPresenter
 * obtained through a Loader. Once the presenter has loaded, onLoadFinished reads the history
 * offset, shows the first page of stored messages and registers a chat-state listener. Later pages
 * are loaded when the list comes to rest at its top. Text, AI, queue, voice, image and video input
 * each build an IMMessage, hand it to the presenter and append it to messageList, which is redrawn
 * on the UI thread. Camera, album, audio and phone-state actions are gated by permission checks.
 * startChat picks between a pending session, an agent-group chooser reached by broadcast, or a
 * preassigned question id, and finish and onDestroy undo the connection and the receiver.
 */
package com.kf5.sdk.im.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.chosen.album.AlbumPicker;
import com.chosen.album.internal.utils.PathUtils;
import com.kf5.sdk.R;
import com.kf5.sdk.chat.data.ImDataHelper;
import com.kf5.sdk.chat.mvp.presenter.ChatPresenter;
import com.kf5.sdk.im.view.ChatView;
import com.kf5.sdk.media.DisplayUtils;
import com.kf5.sdk.chat.utils.QueueUtils;
import com.kf5.sdk.core.listener.ListenerManager;
import com.kf5.sdk.im.adapter.ChatMessageAdapter;
import com.kf5.sdk.im.adapter.audio.AudioPlayer;
import com.kf5.sdk.im.entity.AgentFailureType;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.IMMessageBuilder;
import com.kf5.sdk.im.entity.SelectAgentGroupItem;
import com.kf5.sdk.im.expression.utils.ExpressionCommonUtils;
import com.kf5.sdk.im.keyboard.EmoticonsKeyBoard;
import com.kf5.sdk.im.keyboard.utils.KeyboardUtils;
import com.kf5.sdk.im.keyboard.widgets.AppsView;
import com.kf5.sdk.im.keyboard.widgets.FuncLayout;
import com.kf5.sdk.im.widget.AudioRecordButton;
import com.kf5.sdk.im.widget.InputLayout;
import com.kf5.sdk.system.album.AlbumUtils;
import com.kf5.sdk.system.base.BaseMVPActivity;
import com.kf5.sdk.system.entity.TitleBarProperty;
import com.kf5.sdk.system.mvp.presenter.PresenterLoader;
import com.kf5.sdk.system.utils.CameraUtils;
import com.kf5.sdk.system.utils.ChatUtils;
import com.kf5.sdk.system.utils.ClickUtils;
import com.kf5.sdk.system.utils.ConfigUtils;
import com.kf5.sdk.system.utils.FilePathUtils;
import com.kf5.sdk.system.utils.ImageLoader;
import com.kf5.sdk.system.widget.MessageBox;
import com.kf5.sdk.ticket.ui.FeedBackActivity;
import com.kf5.sdk.ticket.ui.LookFeedBackActivity;
import com.kf5Engine.compress.ImageCompressor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Abstract base chat activity that acts as the presenter's view and as the listener for keyboard
 * panels, list scrolling, input, audio recording and long clicks, so most user events end up in
 * onClick, onLongClick or onScrollStateChanged.
 */
abstract public class BaseChatActivity extends BaseMVPActivity<ChatPresenter, ChatView>
        implements ChatView, FuncLayout.OnFuncChangeListener, AbsListView.OnScrollListener, InputLayout.Callback, AudioRecordButton.AudioFinishRecorderListener, View.OnLongClickListener {
    /**
     * Intent extra read in initViews; a value above 0 makes startChat assign an agent by that id
     * instead of requesting a session.
     */
    public static final String
            ASSIGN_QUESTION_ID_EXTRA = "assign_question_id";
    /**
     * Permissions needed before the camera opens; request code 17 pairs with this set.
     */
    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Only permission checked before connecting to the chat server; request code 16.
     */
    private static final String[] phoneStatePermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    /**
     * Permissions required before a long press on the voice button starts recording; request code
     * 18.
     */
    private static final String[] audioPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Permission required before the album opens; request code 19.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static {
        // Runs once when the class loads, so vector drawables from resources can be used by every
        // chat screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Backing list shared with mAdapter; new messages are appended at the end and older history is
     * inserted at index 0.
     */
    protected List<IMMessage> messageList = new ArrayList<>();
    /**
     * Counts how often the list has settled at its top; it feeds the offset for the next history
     * page and is never reset here.
     */
    private int historyLoadCount = 0;

    protected ChatMessageAdapter mAdapter;
    /**
     * History offset taken from the presenter in onLoadFinished; each paging request steps back
     * from this fixed base.
     */
    private long earliestMessageTime;
    protected ListView chatListView;
    protected EmoticonsKeyBoard keyBoard;
    protected EditText aiEditText;
    protected EditText chatEditText;
    protected EditText temporaryEditText;

    /**
     * True once an agent chat is running; startChat returns early and sendRobotOrAgentText picks
     * agent text while it is set.
     */
    protected boolean isAgentChat = false;

    /**
     * Checked by startSession and the group receiver; when false they show the not-in-service-time
     * failure instead of contacting the presenter.
     */
    protected boolean isInServiceTime = true;

    protected boolean isRobotMode = false;
    protected String robotName;
    /**
     * Static, so the value is shared by all instances; showFailureDialog reads it to switch back
     * to the AI layout.
     */
    public static boolean robotEnable;

    protected boolean isAiEnabled;
    JSONArray aiParams;
    JSONArray aiExtras;
    private int assignQuestionId;


    /**
     * Session fields passed to startSession; null, an empty string and "[]" all count as absent in
     * startChat.
     */
    protected String pendingChatJson;
    protected int pendingChatType;
    protected int chatState;

    /**
     * Both this flag and a non-empty agentGroupItems are required for startChat to open the group
     * chooser.
     */
    boolean hasAgentGroups = false;
    List<SelectAgentGroupItem> agentGroupItems = new ArrayList<>();


    private boolean visitor_queue_notify = true;

    protected InputLayout inputLayout;



    /**
     * Created lazily in startChat and set back to null whenever it is unregistered, so it is never
     * registered twice.
     */
    private AgentGroupReceiver agentGroupReceiver;
    /**
     * Inner, non-static class so onReceive can reach the activity's presenter and service-time
     * flag.
     */
    class AgentGroupReceiver extends BroadcastReceiver{
        static final String ACTION_SELECT_AGENT_GROUP = "com.chosen.kf5sdk.SELECT_AGENT_GROUP";
        static final String EXTRA_DATA_KEY = "data_key";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(ACTION_SELECT_AGENT_GROUP,intent.getAction())){
                // A missing extra yields group id 0, which is still passed to assignAgent.
                int gid = intent.getIntExtra(EXTRA_DATA_KEY,0);
                BaseChatActivity baseChatActivity = BaseChatActivity.this;
                if (baseChatActivity.isInServiceTime){
                    baseChatActivity.presenter.assignAgent(gid);
                }else{
                    baseChatActivity.showAgentFailure(AgentFailureType.NOT_IN_SERVICE_TIME);
                }
            }
        }
    }

    /**
     * initKeyBoard and the scroll listener are set up before the adapter is attached; initKeyBoard
     * needs keyBoard, which initViews has already bound.
     */
    private void initAdapter() {
        initKeyBoard();
        initScrollListener();
        mAdapter = new ChatMessageAdapter(mContext, messageList);
        chatListView.setAdapter(mAdapter);
    }

    /**
     * The LinkedHashMap keeps the parameters in insertion order (appid, platform, token, version,
     * uuid) when they are joined into the query string; the query and the chat URL go to the
     * presenter before connect is called.
     */
    private void connectChatServer() {
        Bundle bundle = new Bundle();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("appid", ConfigUtils.getAppid());
        map.put("platform", "Android");
        map.put("token", ConfigUtils.getUserToken());
        map.put("version", "2.8");
        map.put("uuid", ChatUtils.getUuid(mContext));
        bundle.putString("query", DisplayUtils.buildQueryString(map));
        bundle.putString("url", ConfigUtils.getChatUrl());
        presenter.setConnectionArgs(bundle);
        presenter.connect();
    }

    /**
     * Binds emoticon input, the send button, the camera and album views, the AI and queue send
     * controls and the recorder to this activity, then caches the three edit texts that onClick
     * reads.
     */
    private void initKeyBoard() {
        ExpressionCommonUtils.initEmoticonsEditText(keyBoard.getETChat());
        keyBoard.setAdapter(ExpressionCommonUtils.getCommonAdapter(this, ExpressionCommonUtils.getCommonEmoticonClickListener(keyBoard.getETChat())));
        keyBoard.addFuncListener(this);
        keyBoard.getETChat().setOnSizeChangedListener(new ChatEditSizeChangedListener(this));
        keyBoard.getBtnSend().setOnClickListener(this);
        AppsView appsView = new AppsView(this);
        appsView.getTextViewCamera().setOnClickListener(this);
        appsView.getTextViewAlbum().setOnClickListener(this);
        keyBoard.addFuncView(appsView);
        keyBoard.getAISendView().setOnClickListener(this);
        keyBoard.getAIToAgentBtnView().setOnClickListener(this);
        keyBoard.getTemporaryMessageView().setOnClickListener(this);
        keyBoard.getAudioRecordButton().setAudioFinishRecorderListener(this);
        keyBoard.getAudioRecordButton().setOnLongClickListener(this);
        // Cached only after the keyboard is configured; onClick reads these fields instead of
        // querying the keyboard each time.
        aiEditText = keyBoard.getAiEditText();
        chatEditText = keyBoard.getETChat();
        temporaryEditText = keyBoard.getTemporaryMessageEditText();
    }

    private void initScrollListener() {
        chatListView.setOnScrollListener(this);
    }

    /**
     * requestLayout first and a posted task second, so the scroll runs after the next layout pass
     * and reaches rows that were only just added.
     */
    final void scrollListToBottom() {
        chatListView.requestLayout();
        chatListView.post(new ScrollToBottomTask(this));
    }

    /**
     * Queue messages are sent together with the queue parameters and are shown locally at once,
     * without waiting for a reply.
     */
    private void sendQueueText(String str) {
        IMMessage iMMessage = IMMessageBuilder.buildSendTextMessage(str);
        presenter.sendQueueMessage(iMMessage, QueueUtils.getQueueParams(mContext));
        addMessages(IMMessageBuilder.addIMMessageToList(iMMessage));
    }

    public void sendAiMessage(String str) {
        IMMessage iMMessage = IMMessageBuilder.buildSendAIMessage(str);
        presenter.sendAIMessage(iMMessage, aiParams, aiExtras);
        addMessages(IMMessageBuilder.addIMMessageToList(iMMessage));
    }

    public void sendAgentText(String str) {
        IMMessage iMMessage = IMMessageBuilder.buildSendTextMessage(str);
        presenter.sendTextMessage(iMMessage);
        addMessages(IMMessageBuilder.addIMMessageToList(iMMessage));
    }

    /**
     * Chooses the channel from whichever input layout is visible: AI first, then IM; if neither is
     * visible, nothing is sent.
     */
    public void sendMessage(String str){
        if (keyBoard.getAILayout().getVisibility() == View.VISIBLE){
            sendAiMessage(str);
        }else if (keyBoard.getIMLayout().getVisibility() == View.VISIBLE){
            sendAgentText(str);
        }
    }

    @Override
    public void onKeyboardPageChanged(int curPoint) {
        scrollListToBottom();
    }


    @Override
    public void clearInput() {
        if (hasPermissions(phoneStatePermissions)) {
            connectChatServer();
        } else {
            applyPermissions(16,0, phoneStatePermissions);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kf5_activity_kf5_chat;
    }

    @Override
    protected TitleBarProperty getTitleBarProperty() {
        return new TitleBarProperty.Builder().setRightViewVisible(true).setRightViewClick(true)
                .setRightViewContent(getString(R.string.kf5_leave_message_title)).build();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Defaults to 0 when the extra is absent, and startChat ignores that value.
        assignQuestionId = getIntent().getIntExtra(ASSIGN_QUESTION_ID_EXTRA,0);
        keyBoard = (EmoticonsKeyBoard) findViewById(R.id.ek_bar);
        chatListView = (ListView) findViewById(R.id.lv_chat);
        // The header inflated here sits at list position 0; the paging code hides or shows it
        // through getChildAt(0).
        chatListView.addHeaderView(LayoutInflater.from(mContext).inflate(R.layout.kf5_list_view_footer_or_head_view, null));
        chatListView.addFooterView(LayoutInflater.from(mContext).inflate(R.layout.kf5_im_footer_view, null));
        initAdapter();
    }

    /**
     * Robot mode counts as chat mode, so the send, camera, album and voice actions work without an
     * agent.
     */
    public boolean isInChatMode() {
        return isRobotMode || isAgentChat;
    }

    public void startChat() {

        // Does nothing while an agent chat is running, so pressing send or another action twice
        // cannot start a second session.
        if (isAgentChat){
            return;
        }
        // A non-empty pending field list takes priority over agent groups and over the assigned
        // question id.
        if (!TextUtils.isEmpty(pendingChatJson) && !TextUtils.equals("[]",pendingChatJson)){
            startSession(pendingChatJson,pendingChatType);
        }else if (hasAgentGroups && agentGroupItems.size()>0){
            // The receiver is registered at most once and unregistered in finish() or onDestroy().
            if (agentGroupReceiver == null){
                agentGroupReceiver = new AgentGroupReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(AgentGroupReceiver.ACTION_SELECT_AGENT_GROUP);
                registerReceiver(agentGroupReceiver,intentFilter);
            }
            // The chooser activity receives the groups as a Parcelable list; the chosen id comes
            // back through AgentGroupReceiver rather than as an activity result.
            Intent intent = new Intent();
            // This cast holds only while agentGroupItems refers to an ArrayList, as its
            // initializer does.
            intent.putParcelableArrayListExtra("options_list",
                    (ArrayList<? extends Parcelable>) agentGroupItems);
            intent.setClass(this,AgentGroupChoseActivity.class);
            startActivity(intent);
        }else {
            // With no pending fields and no groups, a positive question id from the intent is
            // assigned directly; otherwise startSession runs with the empty pending values.
            if (assignQuestionId>0){
                presenter.assignAgent(assignQuestionId);
            }else {
                startSession(pendingChatJson,pendingChatType);
            }
        }

    }

    /**
     * Opens the feedback screen, then notifies the presenter that the user chose to leave a
     * message.
     */
    public void openFeedBack() {
        startActivity(new Intent(mContext, FeedBackActivity.class));
        presenter.leaveMessage();
    }


    /**
     * Goes through runOnUiThread so addMessages can be called from any thread; when already on the
     * UI thread the task runs at once.
     */
    protected void refreshMessages() {
        runOnUiThread(new RefreshMessagesTask(this));
    }

    @Override
    public void onRobotAnswered() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyboardUtils.isFullScreen(this)) {
            return keyBoard.handleKeyEvent(event) || super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void finish() {
        try {
            if (presenter.isConnected()) {
                presenter.disconnect();
            }
            presenter.release();
            ImDataHelper.reset(mContext);
            if (agentGroupReceiver != null){
                unregisterReceiver(agentGroupReceiver);
                agentGroupReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    public void sendVideoMessage(String videoPath, String imagePath) {
        IMMessage iMMessage = IMMessageBuilder.buildSendVideoMessage(videoPath, imagePath);
        presenter.sendVideoMessage(iMMessage, new File(videoPath));
        addMessages(IMMessageBuilder.addIMMessageToList(iMMessage));
    }

    /**
     * Images are compressed into the compress directory and passed through CompressFilter first;
     * the compress listener also receives the original files. Unlike the other send methods, this
     * method adds nothing to messageList itself.
     */
    public void sendImageMessages(List<File> files) {
        ImageCompressor.with(this).load(files).ignoreBy(100)
                .setTargetDir(FilePathUtils.getCompressDir(this)).filter(new CompressFilter(this))
                .setCompressListener(new CompressResultListener(this, files)).launch();
    }

    /**
     * The one path for appending messages: it changes the shared list, then schedules a redraw.
     */
    protected void addMessages(List<IMMessage> iMMessages) {
        messageList.addAll(iMMessages);
        refreshMessages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 16, 17 and 19 match the applyPermissions calls and re-check the permission; 17 and
        // 19 reopen the camera or album when it is granted, and code 18 only returns, so the user
        // must long-press again.
        switch (requestCode) {
            case 16:
                if (hasPermissions(phoneStatePermissions)) {
                    connectChatServer();
                }else{
                    // Without the phone-state permission the chat cannot connect, so the screen
                    // closes.
                    finish();
                }
                break;
            case 17:
                if (hasPermissions(cameraPermissions)) {
                    CameraUtils.openCamera(this, 1);
                }
                break;
            case 18:
                break;
            case 19:
                if (hasPermissions(storagePermissions)) {
                    AlbumUtils.openAlbum(this, 2);
                }
                break;
        }

        // Codes 1 and 2 match openCamera(this, 1) and openAlbum(this, 2); other results are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data == null) {
                        return;
                    }
                    String type = data.getStringExtra("type");

                    String path = data.getStringExtra("path");

                    if (TextUtils.equals("image", type)) {
                        sendImageMessages(Collections.singletonList(new File(path)));
                    } else if (TextUtils.equals("video", type)) {
                        sendVideoMessage(path, null);
                    }
                    // The captured file is announced to the media scanner whatever its type, so it
                    // can show up in other apps' media listings.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(path)));
                    sendBroadcast(intent);
                    break;
                case 2:
                    if (data == null) {
                        return;
                    }
                    List<Uri> paths = AlbumPicker.obtainResult(data);

                    // Each picked item is sent as its own message; items whose path cannot be
                    // resolved, or whose suffix is neither image nor video, are skipped.
                    for (Uri uri : paths) {
                        String imagePath = PathUtils.getPath(BaseChatActivity.this, uri);
                        if (!TextUtils.isEmpty(imagePath)) {
                            File file = new File(imagePath);
                            String fileName = file.getName();
                            // Takes the text after the last dot, so "clip.mp4" gives "mp4"; a name
                            // without a dot gives lastIndexOf -1, and the whole name is used.
                            String fileSuffix = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
                            if (ChatUtils.isImage(fileSuffix)) {
                                sendImageMessages(Collections.singletonList(new File(imagePath)));
                            } else if (ChatUtils.isVideo(fileSuffix)) {
                                sendVideoMessage(file.getAbsolutePath(), null);
                            }
                        }
                    }
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Rapid repeat clicks on the same view are dropped before any dispatch.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        // The send button id is read from the keyboard at runtime; outside chat mode, pressing it
        // starts a chat instead of sending.
        if (id == keyBoard.getBtnSend().getId()) {
            if (isInChatMode()) {
                sendAgentText(chatEditText.getText().toString());
                chatEditText.setText("");
            } else {
                startChat();
            }
        } else if (id == R.id.kf5_textview_choice_from_camera) {
            if (hasPermissions(cameraPermissions)) {
                if (isInChatMode()) {
                    CameraUtils.openCamera(BaseChatActivity.this, 1);
                } else {
                    startChat();
                }
            } else {
                applyPermissions(17,0, cameraPermissions);
            }
        } else if (id == R.id.kf5_textview_choice_from_image) {
            if (hasPermissions(storagePermissions)) {
                if (isInChatMode()) {
                    AlbumUtils.openAlbum(BaseChatActivity.this, 2);
                } else {
                    startChat();
                }
            } else {
                applyPermissions(19,0, storagePermissions);
            }
        } else if (id == R.id.kf5_right_text_view) {
            startActivity(new Intent(mContext,LookFeedBackActivity.class));
        } else if (id == R.id.kf5_queue_send_message) {
            String message = temporaryEditText.getText().toString();
            if (!TextUtils.isEmpty(message)) {
                sendQueueText(message);
                temporaryEditText.setText("");
            } else {
                showToast(getString(R.string.kf5_content_not_null));
            }
        }else if (id == R.id.kf5_ai_textview_send_message){
            if (!TextUtils.isEmpty(aiEditText.getText())) {
                sendAiMessage(aiEditText.getText().toString());
                aiEditText.setText("");
            } else {
                showToast(getString(R.string.kf5_content_not_null));
            }
        }else if (id == R.id.kf5_ai_to_agent_btn){
            startChat();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android 8.0 (API 26) gets its own theme; setTheme must come before super.onCreate, which
        // builds the views.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setTheme(R.style.KF5AppTheme_O);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<ChatPresenter> onCreateLoader(int id, Bundle args) {
        return new PresenterLoader<>(this, new ChatPresenterFactory(this));
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.kf5_btn_voice) {
                if (hasPermissions(audioPermissions)) {
                    if (isInChatMode()) {
                        keyBoard.getAudioRecordButton().startRecording();
                        return true;
                    } else {
                        startChat();
                    }
                } else {
                    applyPermissions(18,0, audioPermissions);
                }
        }
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            keyBoard.reset();
            AudioPlayer.getInstance().onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                try {
                    Glide.with(mContext).resumeRequests();
                    // At the top of the list, load the next page of 18 older messages
                    if (chatListView.getFirstVisiblePosition() == 0) {
                        historyLoadCount++;
                        View subView = chatListView.getChildAt(0);
                        // Worked case: with earliestMessageTime 50, the first stop at the top
                        // requests offset 32, the second requests 14, and on the third, 50 minus
                        // 54 is not above 0, so no request is made and the header is hidden.
                        if (earliestMessageTime - (historyLoadCount * 18) > 0) {
                            List<IMMessage> list = presenter.loadHistoryMessages(earliestMessageTime - (historyLoadCount * 18));
                            if (list.size() < 1) {
                                // The view at child index 0 is the header added in initViews,
                                // because the first visible position is 0; it is hidden when there
                                // is nothing more to load.
                                if (subView != null && subView.isShown()) {
                                    subView.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if (subView != null && !subView.isShown()) {
                                    subView.setVisibility(View.VISIBLE);
                                }
                                // Older messages go in front, and the selection moves to index
                                // list.size(); with the header at 0, loading 5 rows leaves the
                                // previous top message at position 6, just below, so the view does
                                // not jump.
                                messageList.addAll(0, list);
                                mAdapter.notifyDataSetChanged();
                                chatListView.setSelection(list.size());
                            }
                        } else {
                            if (subView != null && subView.isShown()) {
                                subView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Dragging the list collapses any open keyboard panel.
                keyBoard.reset();
                Glide.with(mContext).pauseRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            ImageLoader.getInstance(mContext).release();
            AudioPlayer.getInstance().onDestroy();
            keyBoard.getAudioRecordButton().releaseResource();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (agentGroupReceiver != null) {
            unregisterReceiver(agentGroupReceiver);
            agentGroupReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Gate shared by every session request: outside service time the failure dialog is shown and
     * the presenter is not called.
     */
    protected void startSession(String fields,int type){
        if (isInServiceTime){
            presenter.requestAgent(fields,type);
        }else {
            showAgentFailure(AgentFailureType.NOT_IN_SERVICE_TIME);

        }
    }

    protected void showFailureDialog(AgentFailureType agentFailureType) {
        // Any leave-message dialog still showing is dismissed, so only one is on screen.
        if (leaveMessageDialog!= null && leaveMessageDialog.isShowing()){
            leaveMessageDialog.dismiss();
        }
        // When a robot is available the screen falls back to the AI layout, titled with robotName
        // or, if that is empty, the default chat title.
        if (robotEnable) {
            setTitleContent(!TextUtils.isEmpty(robotName)?robotName:getResources().getString(R.string.kf5_chat));
            keyBoard.showAILayout();
        }
        // Not cancelable, so the user must choose cancel, which has no listener, or leave a
        // message; failure types without a case get a dialog with no message.
        leaveMessageDialog = new MessageBox(mContext).addFirstButton(getString(R.string.kf5_cancel), null).setCancelable(false)
                .addSecondButton(getString(R.string.kf5_leave_message), new LeaveMessageClickListener(this));
        switch (agentFailureType) {

            case NO_AGENT_ONLINE:
                leaveMessageDialog.setMessage(getString(R.string.kf5_no_agent_online_leaving_message));
                break;
            case NOT_IN_SERVICE_TIME:
                leaveMessageDialog.setMessage(getString(R.string.kf5_not_in_service_time));
                break;
            case WAITING_IN_QUEUE_FAILURE:
                leaveMessageDialog.setMessage(getString(R.string.kf5_queue_error_leave_msg));
                break;
            case QUEUE_TOO_LONG:
                leaveMessageDialog.setMessage(getString(R.string.kf5_queue_too_long));
                break;
            default:
                break;

        }
        leaveMessageDialog.show();
    }


    private MessageBox leaveMessageDialog;


    @Override
    public void onLoadFinished(Loader<ChatPresenter> loader, ChatPresenter data) {
        super.onLoadFinished(loader, data);
        isInitialized = true;
        refreshStatus(null);
        earliestMessageTime = presenter.getHistoryOffset();
        addMessages(presenter.loadHistoryMessages(earliestMessageTime));
        // Registers a ChatStateListener with the shared ListenerManager each time the loader
        // finishes.
        ListenerManager.getInstance().addListener(new ChatStateListener(this));
    }

    /**
     * The file is uploaded through the presenter while the message is shown locally at the same
     * time.
     */
    public void sendVoiceMessage(String path, String remark) {
        IMMessage iMMessage = IMMessageBuilder.buildSendVoiceMessage(this, path, remark);
        presenter.sendVoiceMessage(iMMessage, new File(path));
        addMessages(IMMessageBuilder.addIMMessageToList(iMMessage));
    }

    @Override
    public void onAudioRecordFinished(float recordTime, String file) {
        sendVoiceMessage(file, null);
    }

    /**
     * Only removes the message from the backing list; the adapter is not notified, so the caller
     * must refresh the display.
     */
    public void removeMessage(IMMessage message) {
        messageList.remove(message);
    }
    /**
     * isAgentChat picks the route: agent text, or a robot message that carries faqId and isSolved,
     * which the agent route ignores; either way the message is appended locally.
     */
    public void sendRobotOrAgentText(String text,int faqId,boolean isSolved){
        IMMessage iMMessage = null;
        if (isAgentChat){
            iMMessage = IMMessageBuilder.buildSendTextMessage(text);
            presenter.sendTextMessage(iMMessage);
        }else {
            iMMessage = IMMessageBuilder.buildSendAIMessage(text);
            presenter.sendRobotMessage(iMMessage,faqId ,isSolved );
        }
        addMessages(IMMessageBuilder.addIMMessageToList(iMMessage));
    }
}
