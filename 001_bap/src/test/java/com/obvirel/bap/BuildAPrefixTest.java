/*
 * Runs the BuildAPrefix plug-in on a fresh Server in a temporary folder and checks what players
 * see: log lines, tab-list names, prefixes.yml and Redis keys. start builds the Server, joins any
 * listed players with the prefix and tab-bar nodes, then loads the plug-in from target/classes;
 * tests then join more players, chat, write signs and click. A test that restarts calls
 * server.stop and then start again, which makes a new Server over the same folder, so config.yml
 * and prefixes.yml carry over while the log and the player list begin empty. configure edits
 * config.yml between runs, and the @After method stops whichever Server is current.
 */
package com.obvirel.bap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;

// BuildAPrefix as the stand-in server loads it; Redis mode uses the Redis on port 6380 that .ci/run starts.
public class BuildAPrefixTest {
    /**
     * Tab-list name expected for Alice with the prefix Boss and no colour codes: dark-grey
     * brackets, then a reset before her name; with &4 allowed, the same frame holds §4Boss
     * instead.
     */
    private static final String TAB = "§8[Boss§8] §rAlice";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;

    /**
     * Players named here join before the plug-in is loaded, so no join event can reach it for
     * them; any tab name they show must be set when the plug-in is enabled.
     */
    private void start(String... online) throws Exception {
        server = new Server(folder.getRoot());
        for (String name : online) {
            join(name, "buildaprefix.prefix", "buildaprefix.tabbar");
        }
        server.start(new File("target/classes"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * server.join fires the join event before it returns, so the nodes are added only afterwards
     * and a join handler sees the player without them.
     */
    private Player join(String name, String... nodes) {
        Player p = server.join(name);
        p.permissions.addAll(Arrays.asList(nodes));
        return p;
    }

    /**
     * Each line is a separate message: a leading slash dispatches a command, and any other line
     * goes through the chat event, which is how an open prefix session receives its answer.
     */
    private void chat(String name, String... lines) {
        for (String line : lines) {
            server.chat(name, line);
        }
    }

    /**
     * Searches only the current Server's log; after a restart, lines printed by the earlier Server
     * are no longer searched.
     */
    private boolean logged(String text) {
        return server.log.stream().anyMatch(line -> line.contains(text));
    }

    private void assertLogged(String... texts) {
        for (String text : texts) {
            assertTrue(text, logged(text));
        }
    }

    /**
     * The first call copies the default config.yml out of target/classes so the other settings
     * keep their defaults; later calls load, change one path and save the file an earlier run
     * left. Each use comes before a start, so the plug-in reads the change when it is enabled.
     */
    private void configure(String path, Object value) throws Exception {
        File file = new File(folder.getRoot(), "BuildAPrefix/config.yml");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Files.copy(new File("target/classes/config.yml").toPath(), file.toPath());
        }
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
    }

    @Test
    public void startWritesItsFilesAndSetsTheTabNameOfOnlinePlayers() throws Exception {
        start();
        assertTrue(new File(folder.getRoot(), "BuildAPrefix/config.yml").exists());
        assertTrue(new File(folder.getRoot(), "BuildAPrefix/prefixes.yml").exists());
        join("Alice", "buildaprefix.prefix");
        chat("Alice", "/prefix", "Boss");
        // Restarting with Alice online before the load checks that the prefix stored in the first
        // run is read back and put on her tab name.
        server.stop();
        start("Alice");
        assertEquals(TAB, server.player("Alice").getPlayerListName());
    }

    @Test
    public void theNextChatLineAfterPrefixBecomesThePrefix() throws Exception {
        start();
        join("Alice", "buildaprefix.prefix");
        join("Bob");
        chat("Alice", "/prefix", "Boss");
        chat("Bob", "/prefix");
        // No chat line appears at all: Alice's Boss is taken as her prefix instead of being
        // broadcast, and Bob, who has no nodes, is refused before any session starts.
        assertFalse(logged("[chat]"));
        assertLogged("type yer new prefix in chat", "'njoy the new prefix", "[to Bob] §cYou don't have permission to make a prefix!");
    }

    @Test
    public void refusedPrefixesKeepTheSessionUntilCancel() throws Exception {
        start();
        join("Alice", "buildaprefix.prefix");
        // d&4amn splits a word with a colour code, abcdefghijklmnopq has 17 letters, one over the
        // 16 allowed, and a has one, under the minimum of 2. Refusals keep the session open; only
        // cancel ends it, after which hi is ordinary chat.
        chat("Alice", "/prefix", "d&4amn", "&kBoss", "abcdefghijklmnopq", "a", "cancel", "hi");
        assertLogged("No profanity!", "blacklisted stuff", "Max is 16", "Min is 2", "no prefix fo' now", "[chat] <Alice> hi");
    }

    @Test
    public void bypassPermissionsAndTheCensorSwitchLetPrefixesThrough() throws Exception {
        // The censor is off for Alice's run and on again for Bob's, who has the censor bypass.
        // Because logged searches only the current Server, the final check reads the second run's
        // log.
        configure("censor", false);
        start();
        join("Alice", "buildaprefix.prefix", "buildaprefix.bypassblacklist");
        chat("Alice", "/prefix", "damn", "/prefix", "admin");
        server.stop();
        configure("censor", true);
        start();
        join("Bob", "buildaprefix.prefix", "buildaprefix.bypasscensor");
        chat("Bob", "/prefix", "damn");
        assertFalse(logged("No profanity!") || logged("blacklisted"));
    }

    @Test
    public void colourCodesNeedTheirPermission() throws Exception {
        start("Alice");
        Player alice = server.player("Alice");
        // Alice holds no colour node yet, so both codes are dropped and the tab name equals TAB.
        chat("Alice", "/prefix", "&4&lBoss");
        assertEquals(TAB, alice.getPlayerListName());
        alice.permissions.add("buildaprefix.colors.4");
        // With only colors.4, &4 becomes §4, while the bold code, written here with a capital L,
        // is left out.
        chat("Alice", "/prefix", "&4&LBoss");
        assertEquals("§8[§4Boss§8] §rAlice", alice.getPlayerListName());
        alice.permissions.add("buildaprefix.colors.ALL");
        // colors.ALL lets every code through, giving §4§l before Boss.
        chat("Alice", "/prefix", "&4&lBoss");
        assertEquals("§8[§4§lBoss§8] §rAlice", alice.getPlayerListName());
    }

    @Test
    public void chatCarriesThePrefixUntilThePermissionIsLost() throws Exception {
        start();
        Player alice = join("Alice", "buildaprefix.prefix", "buildaprefix.tabbar");
        chat("Alice", "/prefix", "Boss");
        // Resetting the tab name by hand shows that an ordinary chat line puts the prefix back.
        alice.setPlayerListName("Alice");
        chat("Alice", "hi");
        assertEquals(TAB, alice.getPlayerListName());
        // A percent sign in the prefix must survive Server.chat, which runs the chat format
        // through String.format with the name and message.
        chat("Alice", "/prefix", "100%", "ok");
        // Without the prefix node, chat is plain and the tab name goes back to Alice.
        alice.permissions.remove("buildaprefix.prefix");
        chat("Alice", "bye");
        assertLogged("[chat] §8[Boss§8] §r<Alice> hi", "[chat] §8[100%§8] §r<Alice> ok", "[chat] <Alice> bye");
        assertEquals("Alice", alice.getPlayerListName());
    }

    @Test
    public void prefixClearClearsOnesOwnPrefix() throws Exception {
        start();
        join("Alice", "buildaprefix.prefix", "buildaprefix.clear");
        join("Bob");
        // The second clear finds nothing left; Bob, who has no clear node, gets the refusal.
        chat("Alice", "/prefix", "Boss", "/prefix clear", "/prefix clear");
        chat("Bob", "/prefix clear");
        assertLogged("We've cleared you're prefix", "(You don't have a prefix.)", "[to Bob] §cSorry, pardner, but 'm 'fraid");
    }

    @Test
    public void prefixClearPlayerClearsAnothersPrefix() throws Exception {
        // Bob joins before start with the prefix node, and Alice has only clearother. Zed has
        // never joined, and the second clear of Bob finds nothing to remove.
        start("Bob");
        join("Alice", "buildaprefix.clearother");
        chat("Bob", "/prefix", "Boss");
        chat("Alice", "/prefix clear Zed", "/prefix clear Bob");
        assertEquals("Bob", server.player("Bob").getPlayerListName());
        chat("Alice", "/prefix clear Bob");
        assertLogged("Zed, 'aint never done played here", "We done removed Bob's prefix.", "Bob, don' got no prefix.");
    }

    @Test
    public void prefixSignsOpenSessionsAndClearPrefixes() throws Exception {
        start();
        join("Alice", "buildaprefix.sign", "buildaprefix.prefix", "buildaprefix.clear");
        join("Bob");
        server.writeSign("Alice", "[prefix]");
        // The right click on the prefix sign must be cancelled; the left click after it is
        // expected to meet an open session and get Already in a creation session.
        assertTrue(server.click("Alice", false, true).isCancelled());
        server.click("Alice", true, true);
        chat("Alice", "Boss");
        // A second line reading clear makes this a clear sign; chatting Boss just before closed
        // the session.
        server.writeSign("Alice", "[Prefix]", "clear");
        server.click("Alice", true, true);
        // Bob lacks the sign node, so his sign stays as written, with three empty lines.
        server.writeSign("Bob", "[Prefix]");
        assertLogged("Alice wrote a sign: §1[Prefix] | §aCreate | Click to build | your prefix!", "Already in a creation session.",
                "Alice wrote a sign: §1[Prefix] | §cClear | Click to clear | your prefix.", "We've cleared you're prefix",
                "Bob wrote a sign: [Prefix] |  |  | ");
    }

    @Test
    public void joiningShowsThePrefixInTheTabList() throws Exception {
        start("Alice");
        chat("Alice", "/prefix", "Boss");
        server.quit("Alice");
        // Server.join reuses Alice's Player and resets her tab name to her bare name before firing
        // the join event, so TAB here must come from the plug-in's join handling.
        assertEquals(TAB, server.join("Alice").getPlayerListName());
    }

    @Test
    public void prefixesAreSavedInPrefixesYmlAndLoadedAgain() throws Exception {
        start("Alice");
        chat("Alice", "/prefix", "Boss");
        server.stop();
        File saved = new File(folder.getRoot(), "BuildAPrefix/prefixes.yml");
        // The prefix is stored with the player's UUID string as its key; after the clear and a
        // stop, that key is gone.
        assertEquals("Boss", YamlConfiguration.loadConfiguration(saved).getString(Server.offlineUuid("Alice").toString()));
        start("Alice");
        chat("Alice", "hi");
        assertLogged("[chat] §8[Boss§8] §r<Alice> hi");
        server.player("Alice").permissions.add("buildaprefix.clear");
        chat("Alice", "/prefix clear");
        server.stop();
        assertNull(YamlConfiguration.loadConfiguration(saved).getString(Server.offlineUuid("Alice").toString()));
    }

    @Test
    public void theRedisStoreTakesOverAndKeepsPrefixes() throws Exception {
        // Authenticates with the password buildaprefix and empties the database, so keys from
        // earlier runs cannot satisfy the checks.
        Jedis redis = new Jedis("127.0.0.1", 6380);
        redis.auth("buildaprefix");
        redis.flushDB();
        start("Alice");
        chat("Alice", "/prefix", "Boss");
        server.stop();
        configure("redis.enabled", true);
        configure("redis.port", 6380);
        configure("redis.auth", "buildaprefix");
        // Bob's start is the first with Redis on, yet Alice's Boss, set while prefixes were kept
        // in the file, is expected in Redis already.
        start("Bob");
        String alice = Server.offlineUuid("Alice").toString();
        assertEquals("Boss", redis.get(alice));
        chat("Bob", "/prefix", "Chief");
        assertEquals("Chief", redis.get(Server.offlineUuid("Bob").toString()));
        join("Alice", "buildaprefix.clear");
        chat("Alice", "/prefix clear");
        // Clearing removes Alice's key, and it stays absent after another restart in Redis mode,
        // while Bob's Chief is still used for his chat.
        assertNull(redis.get(alice));
        server.stop();
        start("Bob");
        assertNull(redis.get(alice));
        chat("Bob", "hi");
        assertLogged("[chat] §8[Chief§8] §r<Bob> hi");
        redis.close();
    }

    @Test
    public void wrongUseIsAnswered() throws Exception {
        start();
        join("Alice");
        // The console is refused outright; for players, an unknown argument is echoed back, and
        // with several arguments only the first appears before the dots.
        server.dispatchCommand(server.getConsoleSender(), "prefix");
        chat("Alice", "/prefix foo", "/prefix a b c");
        assertLogged("[console] §cYou can't use this command!", "not sure what /prefix foo... is.", "not sure what /prefix a... is.");
    }
}
