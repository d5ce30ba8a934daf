/*
 * Tests for CrashHandler: a crash flag written in one run makes the next start upload the crash
 * log as multipart form data, directory names get unsafe characters replaced by letters, and with
 * no url a crash goes on to the default handler. The singleton survives each simulated start, so
 * newProcess resets it before each one.
 */
package org.cocos2dx.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.server.SdkServer;
import support.Steps;
import zty.sdk.game.Constants;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> caught = new ArrayList<>();
    private SdkServer server;

    @Before
    public void start() throws Exception {
        server = new SdkServer();
        // Uncaught exceptions are collected into caught instead of ending the run, so the
        // default-handler test can inspect them.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> caught.add(e));
        newProcess();
    }

    @After
    public void stop() {
        // url is static, so it is cleared after each test to keep one test's value out of the
        // next.
        CrashHandler.url = null;
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** The singleton outlives the test's app: forget its crash folder as a new process would. */
    private static void newProcess() throws Exception {
        Field path = CrashHandler.class.getDeclaredField("AutoFilePath");
        path.setAccessible(true);
        path.set(CrashHandler.getInstance(), null);
    }

    @Test
    public void crashFlagMakesTheNextStartUploadTheLog() throws Exception {
        AppActivity game = Steps.startGame(server);
        File dir = new File(game.getFilesDir(), "crash");
        assertTrue(dir.isDirectory());
        // The flag file must hold the text flg, and AllLogs.log is written here as the log to
        // upload; nothing is sent during this run.
        CrashHandler.setCrashFlg("crash");
        assertEquals("flg", new String(Files.readAllBytes(new File(dir, "AllLogsflg.log").toPath())));
        Files.write(new File(dir, "AllLogs.log").toPath(), "last log line".getBytes());
        assertTrue(server.received("/crash").isEmpty());

        // A restart with the flag present uploads the log: the body carries AllLogs.log, a Version
        // of 0, a Channel of com.synomex.euru with each dot written as L (the same mapping
        // dirNamesLoseUnsafeCharacters checks) and a Device field.
        newProcess();
        Steps.startGame(server);
        Steps.idleUntil(() -> !server.received("/crash").isEmpty());
        String body = server.received("/crash").get(0);
        assertTrue(body.contains("filename=\"AllLogs.log\""));
        assertTrue(body.contains("last log line"));
        assertTrue(body.contains("name=\"Version\"\r\n\r\n0\r\n"));
        assertTrue(body.contains("name=\"Channel\"\r\n\r\ncomLsynomexLeuru\r\n"));
        assertTrue(body.contains("name=\"Device\"\r\n\r\n"));

        // With CrashCatchVersion set to 1 in the app meta-data, the next start sends a second
        // upload that includes an OS field of Android.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putInt("CrashCatchVersion", 1);
        newProcess();
        Steps.startGame(server);
        Steps.idleUntil(() -> server.received("/crash").size() == 2);
        assertTrue(server.received("/crash").get(1).contains("name=\"OS\"\r\n\r\nAndroid\r\n"));
    }

    @Test
    public void dirNamesLoseUnsafeCharacters() {
        // Each of \ / : * " < > | becomes A to H in that order, a space becomes M and a dot L, so
        // the sample gives aAbBcCdDeEfFgGhHiMjLk; null and empty both give Other.
        assertEquals("aAbBcCdDeEfFgGhHiMjLk", CrashHandler.TransleDirName("a\\b/c:d*e\"f<g>h|i j.k"));
        assertEquals("Other", CrashHandler.TransleDirName(null));
        assertEquals("Other", CrashHandler.TransleDirName(""));
    }

    @Test
    public void withoutUrlACrashReachesTheDefaultHandler() {
        // Building AppActivity twice still leaves url as SERVER_URL plus /crash, so a repeated
        // start does not append the path a second time.
        Constants.SERVER_URL = server.url();
        Robolectric.buildActivity(AppActivity.class).setup();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(server.url() + "/crash", CrashHandler.url);
        CrashHandler.url = null;
        RuntimeException crash = new RuntimeException("boom");
        // With url null, the current default handler passes this very exception on to the
        // collecting handler from start(), which records it exactly once.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, caught.size());
        assertSame(crash, caught.get(0));
    }
}
