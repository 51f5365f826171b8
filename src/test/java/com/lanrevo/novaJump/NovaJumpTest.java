/*
 * Starts the NovaJump plug-in on a fresh Server in a temporary folder, sends it console lines, and
 * checks what it prints and logs. start writes an optional config.yml before loading, because the
 * tests expect a file that is already there to be kept rather than replaced by the default. run
 * swaps System.out while lines are dispatched, so everything the server and its command senders
 * print comes back as one string. Log messages reach the static list through a handler on the
 * logger named NovaJump, the name the stub JavaPlugin gives the plug-in's logger.
 */
package com.lanrevo.novaJump;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads NovaJump from target/classes through the stand-in server, as a server loads its jar, and
 * drives it with console lines.
 */
class NovaJumpTest {
    private static final Logger LOGGER = Logger.getLogger("NovaJump");
    /**
     * Static and shared by every test; start clears it, so each test reads only the messages
     * logged since its own start.
     */
    private static final List<String> log = new ArrayList<>();

    static {
        // Keeps NovaJump's records off the parent console handler, so they reach only the list.
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    /**
     * Each test gets a new folder, so a config.yml left by one test is never found by the next.
     */
    @TempDir
    Path folder;
    private Server server;
    private NovaJump plugin;

    private void writeConfig(String text) throws Exception {
        Path config = folder.resolve("plugins/NovaJump/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, text);
    }

    private void start(String config) throws Exception {
        // With null the folder stays empty and the plug-in copies in its default; a config written
        // here is already present and is used as written.
        if (config != null) writeConfig(config);
        // Cleared before load, so messages logged while the plug-in is being enabled are kept.
        log.clear();
        server = new Server(folder.toFile());
        plugin = (NovaJump) server.load(new File("target/classes"));
    }

    private String run(String... lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Encodes in UTF-8 to match the decoding below, so the Cyrillic and § text compares
        // exactly.
        System.setOut(new PrintStream(out, true, UTF_8));
        try {
            for (String line : lines) server.dispatch(line);
        } finally {
            // Restored in finally, so a failure while dispatching cannot leave later output
            // captured.
            System.setOut(console);
        }
        return out.toString(UTF_8);
    }

    @Test
    void startWritesDefaultConfigAndRegistersJumpreload() throws Exception {
        start(null);
        assertEquals(Files.readString(Path.of("target/classes/config.yml")),
                Files.readString(folder.resolve("plugins/NovaJump/config.yml")));
        assertTrue(log.contains("Плагин загружен."));
        // The console sender holds every permission, so the reply goes straight to standard
        // output.
        assertEquals("§6[NovaJump] §r§aКонфигурация перезагружена.\n", run("jumpreload"));
        server.stop();
        assertTrue(log.contains("NovaJump disabled. Created by ExampleDev."));
    }

    @Test
    void launchesFromPadBelowAndTriggerAtFeetInEnabledWorldsOnly() throws Exception {
        // The launching steps cross from block z -1 into z 0, so the block under the feet is the
        // slime block at 0 0 0. Alex's step ends at x 5.5, which floors to 5, so he stands in the
        // plate at 5 1 0. A launched player keeps the step's x and z and gets a new y.
        start(null);
        assertEquals("Steve velocity 0.5 0.0 0.0\n" // a move within one block
                + "Steve velocity 0.0 0.0 1.0\n" // a world missing from enabled_worlds
                + "Steve velocity 0.0 " + 0.8 * 1.5 + " 1.0\n"
                + "Alex velocity 1.0 " + 0.8 * 2.0 + " 0.0\n", run(
                "setblock world 0 0 0 slime_block", "setblock other 0 0 0 slime_block",
                "setblock world 5 1 0 stone_pressure_plate",
                "move Steve world 0.25 1 0.5 0.75 1 0.5",
                "move Steve other 0.5 1 -0.5 0.5 1 0.5",
                "move Steve world 0.5 1 -0.5 0.5 1 0.5",
                "move Alex world 4.5 1 0.5 5.5 1 0.5"));
    }

    @Test
    void cooldownHoldsPerPlayerAndTriggerUntilQuit() throws Exception {
        start(null);
        // Each expected line is the step, z 1.0, with y replaced when a launch happens. The second
        // identical Steve move is refused, while Alex and Steve's plate at 0 1 2 still launch.
        // After quit Steve launches again, so a quit clears his cooldowns.
        String launched = " velocity 0.0 " + 0.8 * 1.5 + " 1.0\n";
        assertEquals("Steve" + launched + "Steve velocity 0.0 0.0 1.0\n" + "Alex" + launched
                + "Steve velocity 0.0 " + 0.8 * 2.0 + " 1.0\n" + "Steve" + launched, run(
                "setblock world 0 0 0 slime_block", "setblock world 0 1 2 stone_pressure_plate",
                "move Steve world 0.5 1 -0.5 0.5 1 0.5",
                "move Steve world 0.5 1 -0.5 0.5 1 0.5",
                "move Alex world 0.5 1 -0.5 0.5 1 0.5",
                "move Steve world 0.5 1 1.5 0.5 1 2.5",
                "quit Steve",
                "move Steve world 0.5 1 -0.5 0.5 1 0.5"));
    }

    @Test
    void jumpreloadNeedsPermissionAndRereadsConfig() throws Exception {
        start(null);
        // The stub Player holds no permission, so the refusal is sent to Steve rather than printed
        // plainly.
        assertEquals("to Steve: §6[NovaJump] §r§cУ вас нет прав на эту команду.\n", run("as Steve jumpreload"));
        // Works only while the default file contains the exact text "locale: ru". Otherwise
        // replace changes nothing and the reply stays Russian.
        writeConfig(Files.readString(Path.of("target/classes/config.yml")).replace("locale: ru", "locale: en"));
        assertEquals("§6[NovaJump] §r§aConfiguration reloaded.\n", run("jumpreload"));
    }

    @Test
    void configCapsPowerSkipsUnknownMaterialsAndFallsBack() throws Exception {
        start("""
                locale: xx
                enabled_worlds: []
                triggers:
                  big:
                    trigger_types: [slime_block, bogus]
                    boost_power: 8
                  second:
                    trigger_types: [SLIME_BLOCK]
                  dud:
                    trigger_types: [nope]
                messages:
                  ru:
                    console_capped_velocity: "capped {trigger} {power} {max}"
                """);
        ConfigManager config = plugin.getConfigManager();
        // "dud" has no known material left and is dropped. "second" shows that material names are
        // matched regardless of case.
        assertEquals(List.of("big", "second"), config.getTriggers().stream().map(ConfigManager.JumpTrigger::getId).toList());
        assertTrue(config.isWorldEnabled("world") && config.isWorldEnabled("world_nether"));
        // The y of 4.0 is 0.8 times the cap of 5.0 rather than the 8 asked for. world_the_end
        // launches because an empty enabled_worlds allows every world.
        assertEquals("Alex velocity 0.0 4.0 1.0\n",
                run("setblock world_the_end 0 0 0 slime_block", "move Alex world_the_end 0.5 1 -0.5 0.5 1 0.5"));
        // The capped message uses the ru template even though the locale is xx, so an unknown
        // locale falls back to ru.
        assertTrue(log.containsAll(List.of("capped big 8.0 5.0",
                "Unsupported Minecraft Material 'bogus' inside trigger 'big'!")));
    }
}
