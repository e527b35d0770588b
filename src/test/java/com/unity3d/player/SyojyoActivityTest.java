/*
 * Robolectric tests of the flow a game sees. Each test copies the sample documents into a
 * temporary folder, serves them with PolicyServer and builds SyojyoActivity; tests drive initSDK,
 * tap dialog buttons with UnityGame's helpers, and check the "pritatix_sdk" preferences, the lines
 * logged under the UnityPlayer, com.pritatix.sdk and ChannelSDK tags, and the dialog on top.
 * Network work runs on real threads, so waitFor idles the main looper until a condition holds.
 */
package com.unity3d.player;

import static com.unity3d.player.UnityGame.tap;
import static com.unity3d.player.UnityGame.topDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.PolicyServer;

@RunWith(RobolectricTestRunner.class)
public class SyojyoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path docs;
    private HttpServer server;
    private ActivityController<SyojyoActivity> controller;
    private SyojyoActivity activity;

    @Before
    public void setUp() throws Exception {
        // A copy per test lets tests append to or delete documents without touching the samples.
        docs = folder.getRoot().toPath();
        for (File file : new File("stubs/server/docs").listFiles()) {
            Files.copy(file.toPath(), docs.resolve(file.getName()));
        }
        // The port comes from policy_url in pritatix.properties, the same setting the SDK
        // requests.
        server = PolicyServer.start(docs);
        controller = Robolectric.buildActivity(SyojyoActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Stopping at once frees the port for the next test.
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, idling so posts from worker threads run.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Strips the wrapper: "PritatixSDK.OnMessage(0|success)" becomes "0|success".
            messages.add(item.msg.replace("PritatixSDK.OnMessage(", "").replaceAll("\\)$", ""));
        }
        return messages;
    }

    private String pref(String key) {
        return activity.getSharedPreferences("pritatix_sdk", Context.MODE_PRIVATE).getString(key, null);
    }

    // initSDK until the privacy prompt has loaded; returns its text.
    private String prompt() throws InterruptedException {
        activity.initSDK();
        // The prompt counts as loaded once its tv_html view exists, found by the app's id name.
        int tvHtml = activity.getResources().getIdentifier("tv_html", "id", activity.getPackageName());
        waitFor(() -> topDialog() != null && topDialog().findViewById(tvHtml) != null);
        return ((TextView) topDialog().findViewById(tvHtml)).getText().toString();
    }

    private void agree() throws InterruptedException {
        // Taps the positive button of whatever dialog is on top until none shows, then waits for
        // the first com.pritatix.sdk log line.
        waitFor(() -> {
            if (topDialog() != null) {
                tap(activity, "lt_btn_positive");
            }
            return topDialog() == null;
        });
        waitFor(() -> !ShadowLog.getLogsForTag("com.pritatix.sdk").isEmpty());
    }

    @Test
    public void firstTimePromptThenAgreeStoresHashesReportsAndInitializes() throws Exception {
        // While the open socket has sent one byte, the document fetches cannot finish, so this
        // checks that cancelling and tapping meanwhile store no privacy hash.
        try (Socket stall = new Socket("127.0.0.1", server.getAddress().getPort())) {
            stall.getOutputStream().write('G'); // holds the server
            activity.initSDK();
            waitFor(() -> topDialog() != null);
            topDialog().cancel();
            tap(activity, "lt_btn_positive");
            assertNull(pref("policy_privacy_md5"));
        }
        agree();
        // Each stored hash is 32 hex digits, the MD5Util format.
        for (String key : List.of("privacy", "license", "tips", "privacy_annex")) {
            assertEquals(32, pref("policy_" + key + "_md5").length());
        }
        assertTrue(ShadowLog.getLogsForTag("com.pritatix.sdk").get(0).msg.contains("success"));
        assertEquals(List.of("0|success"), unity());
    }

    @Test
    public void changedDocumentPromptsUpdateUnchangedDoesNot() throws Exception {
        prompt();
        agree();
        String privacyMd5 = pref("policy_privacy_md5");
        // With documents unchanged, a second initSDK sends a second success and shows no dialog.
        activity.initSDK();
        waitFor(() -> unity().size() == 2);
        assertNull(topDialog());

        // Appending to 1.html, the privacy document, changes its hash, so promptNeeded asks for
        // the update prompt.
        Files.writeString(docs.resolve("1.html"), "<p>v2</p>", StandardOpenOption.APPEND);
        assertTrue(prompt().startsWith("Our terms have changed"));
        agree();
        assertEquals(32, pref("policy_update_tips_md5").length());
        assertFalse(privacyMd5.equals(pref("policy_privacy_md5")));
        assertEquals(List.of("0|success", "0|success", "0|success"), unity());
    }

    @Test
    public void declineThenBackKeepsThePrompt() throws Exception {
        prompt();
        Dialog policy = topDialog();
        // Declining opens a confirm alert whose button2 reads Exit; button1 closes it and leaves
        // the policy dialog on top, with nothing sent to Unity.
        tap(activity, "lt_btn_negative");
        Dialog confirm = topDialog();
        assertEquals("Exit", ((TextView) confirm.findViewById(android.R.id.button2)).getText().toString());
        tap(activity, "button1");
        assertFalse(confirm.isShowing());
        assertEquals(policy, topDialog());
        assertTrue(unity().isEmpty());
    }

    @Test
    public void reportAnsweredWithFailIsKept() throws Exception {
        // Fresh preferences still give the first prompt with the privacy document gone;
        // PolicyServer answers a report holding an empty md5 with fail, and the report JSON must
        // then be kept.
        Files.delete(docs.resolve("1.html"));
        assertTrue(prompt().startsWith("Welcome"));
        agree();
        waitFor(() -> pref("policy_fail_datas") != null);
        assertTrue(pref("policy_fail_datas").contains("\"type_list\""));
    }

    @Test
    public void signInsAccountCenterAndSignOutReachUnity() {
        // Each sign-in adds its Unity message before the next call, with no waiting.
        activity.login();
        activity.QQLogin();
        activity.wxLogin();
        String account = unity().get(2).replaceAll(".*\"account\":\"([^\"]+)\".*", "$1");
        activity.accountCenter();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityGame.texts(topDialog().getWindow().getDecorView()).contains(account));
        // button1 is the account center's Sign out, which logs out with that account; the later
        // logout finds none and sends "null".
        tap(activity, "button1");
        activity.logout();
        List<String> messages = unity();
        assertTrue(messages.get(0).startsWith("1|{\"way\":\"account\""));
        assertTrue(messages.get(1).startsWith("1|{\"way\":\"qq\""));
        assertTrue(messages.get(2).startsWith("1|{\"way\":\"wx\""));
        assertEquals("2|{\"logout\":\"" + account + "\"}", messages.get(3));
        assertEquals("2|{\"logout\":\"null\"}", messages.get(4));
    }

    @Test
    public void lifecycleIsHandedOnOnlyAfterInitResultsAndEventReportsAlways() throws Exception {
        prompt();
        // Before agreement, pause and resume reach no ChannelSDK log, while activity results and
        // event reports do.
        controller.pause().resume();
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.eventReport("level_up", "3", "ok");
        List<ShadowLog.LogItem> channel = ShadowLog.getLogsForTag("ChannelSDK");
        assertEquals("onActivityResult[7, -1, null]", channel.get(0).msg);
        assertEquals("eventReport[level_up, 3, ok]", channel.get(1).msg);
        agree();
        // After agreeing, pause is handed on as the third ChannelSDK line.
        controller.pause();
        assertEquals("onPause[]", ShadowLog.getLogsForTag("ChannelSDK").get(2).msg);
    }
}
