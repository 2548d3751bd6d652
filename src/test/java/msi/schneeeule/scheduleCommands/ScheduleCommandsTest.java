package msi.schneeeule.scheduleCommands;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;
import standin.WebhookReceiver;

class ScheduleCommandsTest {

    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static final String WEBHOOK = "https://localhost:18443/api/webhooks/1";

    /**
     * JUnit gives each test its own folder and its own instance, so server is null at the start of
     * every test.
     */
    @TempDir
    File folder;
    private Server server;

    @BeforeAll
    static void startWebhookReceiver() throws Exception {
        // The trust store is the receiver's own key store, so HTTPS calls to localhost accept its
        // self-signed certificate; this must be set before the first TLS connection.
        System.setProperty("javax.net.ssl.trustStore", "webhook.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        WebhookReceiver.main(new String[] {"18443"});
        // Redirected after the receiver starts, but its handler calls System.out at request time,
        // so webhook contents also end up in out.
        System.setOut(new PrintStream(out, true));
    }

    private void start(String webHook) throws Exception {
        File config = new File(folder, "plugins/ScheduleCommands/config.yml");
        config.getParentFile().mkdirs();
        // Written before the server loads the plug-in, so saveDefaultConfig keeps this file
        // instead of copying the bundled one.
        Files.writeString(config.toPath(), "discordWebHook: \"" + webHook + "\"");
        server = new Server(folder);
    }

    /** Runs the console lines, then the ticks, and returns what was printed. */
    private String console(int ticks, String... lines) throws Exception {
        // A server is started lazily here for tests that never call start, and the buffer is reset
        // so each call returns only its own output.
        if(server == null) start("");
        out.reset();
        for(String line : lines) server.console(line);
        for(int i = 0; i < ticks; i++) server.tick();
        return out.toString();
    }

    @Test
    void queuedCommandRunsOnceEightTicksAfterTheJoin() throws Exception {
        console(0, "schedule add Steve say {player} {name} {target}", "schedule add 36532b5e-c442-3dbb-a24c-c7e55d0f979a kick {player}");
        // Seven ticks after the join nothing has run yet; the eighth tick runs it, with all three
        // placeholders filled with Steve.
        assertFalse(console(7, "join Steve").contains("issued"));
        assertEquals("Console issued server command: say Steve Steve Steve\n", console(1));
        // Steve joining again prints nothing, so the entry was dropped after it ran; the entry
        // stored under a UUID is expected to fire when Alex joins.
        assertEquals("Console issued server command: kick Alex\n", console(8, "join Steve", "join Alex"));
    }

    @Test
    void commandForAnOnlinePlayerRunsAtOnce() throws Exception {
        assertTrue(console(0, "join Steve", "schedule add Steve say hi", "schedule list").startsWith("Console issued server command: say hi\n"));
        // out still holds this call's output, and no "->" line in the list means nothing was left
        // queued.
        assertFalse(out.toString().contains("->"));
    }

    @Test
    void listNumbersFromZeroAndRemoveShiftsTheRest() throws Exception {
        console(0, "schedule add A a", "schedule add B b", "schedule add C c", "schedule remove 1");
        // Removing index 1 drops B, and C moves down from index 2 to index 1.
        assertTrue(console(0, "schedule list").contains("§e0§7 A§f -> a\n§e1§7 C§f -> c\n"));
        String usage = "[ScheduleCommands] §cInvalid input. Use §fschedule remove <number>\n";
        assertEquals(usage + usage, console(0, "schedule remove", "schedule remove x"));
        // After that removal only indexes 0 and 1 exist.
        assertEquals("[ScheduleCommands] §cNo command was found under queue number 2\n", console(0, "schedule remove 2"));
    }

    @Test
    void onlyTheConsoleMayUseTheCommand() throws Exception {
        // sudo sends the command as Steve, so the refusal goes through the player and gets the
        // "Steve <-" prefix.
        assertEquals("Steve <- [ScheduleCommands] §cThis command can only be executed from the console!\n", console(0, "join Steve", "sudo Steve schedule list"));
    }

    @Test
    void wrongArgumentsGetTheUsage() throws Exception {
        String usage = "[ScheduleCommands] §cInvalid input. Arguments are §fadd §7| §fremove §7| §flist\n";
        assertEquals(usage + usage, console(0, "schedule", "schedule foo"));
        assertEquals("[ScheduleCommands] §cInvalid input. Use §fschedule add <player> <command..>\n", console(0, "schedule add Steve"));
    }

    @Test
    void stopLogsWhatStillWaits() throws Exception {
        // Waiting commands are logged with their placeholders still unfilled.
        assertTrue(console(0, "schedule add Bob kick {player}", "stop").contains("\n0 Bob -> kick {player}\n"));
    }

    @Test
    void webhookGetsEachStep() throws Exception {
        start(WEBHOOK);
        String printed = console(8, "schedule add Steve give {player} diamond 1", "schedule add Bob say hi", "schedule add Alex say bye", "schedule remove 2", "join Steve")
            + console(0, "stop");
        // (?s) lets .* cross lines and skip the plug-in's log lines between webhook contents;
        // remove 2 drops the third entry, the one for Alex.
        assertTrue(printed.matches("(?s)The command `give \\{player} diamond 1` has been requested and is now waiting for `Steve`\n.*`say hi` has been requested"
            + ".*`say bye` has been requested.*\nThe command `say bye` has been removed from the queue for `Alex`\n.*"
            + "\nThe command `give Steve diamond 1` found `Steve` and has been executed\n.*"
            + "\nThe following commands are still waiting for their players:\n-# 0 Bob -> say hi\nEnd of list\n.*"), printed);
        // With a webhook that cannot be reached, the queued command must still run on join.
        start("https://localhost:1/");
        assertTrue(console(8, "schedule add A a", "join A").contains("command: a\n"));
    }

    @Test
    void webhookSendsNothingAtStopForAnEmptyQueueAndMustBeAUrl() throws Exception {
        start(WEBHOOK);
        assertFalse(console(0, "stop").contains("**The plugin has been disabled**"));
        // The bad webhook fails during onEnable, which the Server constructor calls.
        assertThrows(RuntimeException.class, () -> start("not a url"));
    }
}
