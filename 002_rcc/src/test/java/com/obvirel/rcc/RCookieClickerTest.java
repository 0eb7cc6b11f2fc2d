/*
 * Runs the RCookieClicker plug-in against Redis on port 6379. Before each test the database is
 * emptied, a new Server is started from target/classes in a temporary folder, and Alice joins.
 * Tests then click, pick menu slots, chat commands and advance ticks, and check the log, Alice's
 * held item and the Redis keys the helpers read: the sorted set cookies, scored by player UUID,
 * and one buildings:<uuid>:<type> string per building type. The profile lookup URL is set once for
 * the class, before any Server starts.
 */
package com.obvirel.rcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import redis.clients.jedis.Jedis;
import standin.MojangProfiles;

// RCookieClicker as the stand-in server loads it, on the Redis of port 6379 that .ci/run starts, with Mojang's
// profile lookup answered by its stand-in.
public class RCookieClickerTest {
	private static final String CLICK_FOR_COOKIES = "§b§lClick for §6§lcookies!";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;
	/**
	 * JUnit makes a new instance for each test, so each test has its own connection, closed in
	 * stop.
	 */
	private Jedis redis = new Jedis("127.0.0.1", 6379);
	private Player alice;

	@BeforeClass
	public static void startProfiles() throws Exception {
		// Set once before the first Server starts, so every plug-in start in this class sees it.
		System.setProperty("rcc.profiles-url", MojangProfiles.start(0));
	}

	@Before
	public void start() throws Exception {
		// Emptied before the plug-in starts and Alice joins, so her entries are written fresh.
		redis.flushDB();
		server = new Server(folder.getRoot());
		server.start(new File("target/classes"));
		alice = server.join("Alice");
	}

	@After
	public void stop() {
		server.stop();
		redis.close();
	}

	private boolean logged(String text) {
		return server.log.stream().anyMatch(line -> line.contains(text));
	}

	private void assertLogged(String... texts) {
		for(String text : texts)
			assertTrue(text, logged(text));
	}

	private String itemName() {
		return alice.getInventory().getItem(0).getItemMeta().getDisplayName();
	}

	private int cookies() {
		// zscore gives null once a player has no entry, and calling intValue on that would throw;
		// the reset test reads zscore directly for that case.
		return redis.zscore("cookies", alice.getUniqueId().toString()).intValue();
	}

	private void setCookies(Player p, int cookies) {
		// zadd replaces the score outright, which lets a test start just below a threshold.
		redis.zadd("cookies", cookies, p.getUniqueId().toString());
	}

	private String building(String type) {
		return redis.get("buildings:" + alice.getUniqueId() + ":" + type);
	}

	private void click(boolean left, int times) {
		// Each click is in the air, with whatever Alice holds in slot 0, the cookie she was given
		// on join.
		for(int i = 0; i < times; i++)
			server.click("Alice", left, false);
	}

	@Test
	public void startRegistersEverythingAndTurnsRewardsOnWithVault() throws Exception {
		File config = new File(folder.getRoot(), "RCookieClicker/config.yml");
		server.dispatchCommand(server.getConsoleSender(), "cookieclickerleaderboard");
		assertTrue(config.exists());
		assertEquals(CLICK_FOR_COOKIES, itemName());
		assertLogged("[Metrics] started for RCookieClicker", "Leaderboard:");
		assertFalse(logged("Economy is currently disabled"));
		// The second run has do-rewards off and opt-out on; its fresh log must hold the economy
		// error and no Metrics line at all.
		server.stop();
		FileConfiguration fc = YamlConfiguration.loadConfiguration(config);
		fc.set("do-rewards", false);
		fc.set("opt-out", true);
		fc.save(config);
		server = new Server(folder.getRoot());
		server.start(new File("target/classes"));
		assertLogged("[RCookieClicker] SEVERE: [RCookieClicker] - Economy is currently disabled. We can't give any rewards.");
		assertFalse(logged("[Metrics]"));
	}

	@Test
	public void joiningGivesTheCookieAndStartsTheGame() {
		assertEquals(CLICK_FOR_COOKIES, itemName());
		assertEquals(0, cookies());
		assertEquals("0", building("iron"));
		// One tick is enough for the held cookie's name to show the count.
		server.tick(1);
		assertEquals("§b§l0§6§l cookies", itemName());
	}

	@Test
	public void leftClickingTheCookieCountsAndTheNameComesBack() {
		assertTrue(server.click("Alice", true, false).isCancelled());
		assertEquals(1, cookies());
		assertEquals("§b§l1§6§l cookies", itemName());
		// 60 ticks after the click the name is back. Below, two clicks 30 ticks apart leave only
		// 30 ticks since the last one, so the count 3 still shows.
		server.tick(60);
		assertEquals(CLICK_FOR_COOKIES, itemName());
		click(true, 1);
		server.tick(30);
		click(true, 1);
		server.tick(30);
		assertEquals("§b§l3§6§l cookies", itemName());
	}

	@Test
	public void achievementsComeAtOneHundredAndEachDoublingWithoutBuildings() {
		// Each setCookies puts Alice one below a total: 100 and 400 are reported and 150 is not;
		// once a dirt building is set, 200 is not reported either. The 100 mark also pays $10
		// through Vault.
		setCookies(alice, 99);
		click(true, 1);
		assertLogged("CONSOLE issued /title Alice title {text:\"Achievement Get!\",color:\"aqua\",bold:true}",
				"achievement: §6100 cookies.", "[Vault] deposited $10.0 to Alice", "You were awarded $10!");
		setCookies(alice, 149);
		click(true, 1);
		setCookies(alice, 399);
		click(true, 1);
		redis.set("buildings:" + alice.getUniqueId() + ":dirt", "1");
		setCookies(alice, 199);
		click(true, 1);
		assertLogged("achievement: §6400 cookies.");
		assertFalse(logged("achievement: §6150") || logged("achievement: §6200"));
	}

	@Test
	public void rightClickingOpensTheMenuToBuyBuildings() {
		// 300 cookies buy one dirt building at menu slot 0, leaving 0, and the menu closes. The
		// second try at slot 0 has nothing to spend; then 1200 buys stone at slot 4 and iron at
		// slot 8, again leaving 0.
		setCookies(alice, 300);
		click(false, 1);
		server.clickSlot("Alice", true, 0);
		assertEquals(0, cookies());
		assertEquals("1", building("dirt"));
		assertNull(alice.openInventory);
		click(false, 1);
		server.clickSlot("Alice", true, 0);
		setCookies(alice, 1200);
		click(false, 1);
		server.clickSlot("Alice", true, 4);
		click(false, 1);
		server.clickSlot("Alice", true, 8);
		assertEquals(0, cookies());
		assertEquals("1", building("stone"));
		assertEquals("1", building("iron"));
		assertLogged("you are now ineligible for achievements", "[sound to Alice] CLICK");
	}

	@Test
	public void theMenuOffersWhatTheScoreAffords() {
		// Each row lists what slots 0, 4 and 8 should show at a score: Shack appears at 300, House
		// at 500 and Factory at 700, matching the 300 and then 500 + 700 spent in the test above.
		String[][] tiers = {{"Not enough", "Not enough", "Not enough"}, {"Shack", "Not enough", "Not enough"},
				{"Shack", "House", "Not enough"}, {"Shack", "House", "Factory"}};
		int[] scores = {299, 499, 699, 700};
		for(int t = 0; t < tiers.length; t++) {
			setCookies(alice, scores[t]);
			click(false, 1);
			for(int i = 0; i < 3; i++)
				assertTrue(alice.openInventory.getItem(i * 4).getItemMeta().getDisplayName().contains(tiers[t][i]));
		}
	}

	@Test
	public void buildingsYieldEverySecond() {
		// The buildings are written straight to Redis rather than bought, so the count starts at
		// 0; 731 is the total after 20 ticks.
		redis.set("buildings:" + alice.getUniqueId() + ":dirt", "1");
		redis.set("buildings:" + alice.getUniqueId() + ":stone", "10");
		redis.set("buildings:" + alice.getUniqueId() + ":iron", "100");
		server.tick(20);
		assertEquals(731, cookies());
		server.tick(1);
		assertEquals(1462, cookies());
	}

	@Test
	public void cclShowsTheTopTen() {
		// P1 to P10 score 10 to 100, so Alice, with 0, is eleventh and left out of /ccl.
		for(int i = 1; i <= 10; i++)
			setCookies(server.join("P" + i), i * 10);
		server.chat("Alice", "/ccl");
		assertLogged("1. §6§lP10§b§l (100)", "10. §6§lP1§b§l (10)");
		assertFalse(logged("Alice§b§l (0)"));
	}

	@Test
	public void cookiesTellsAboutTheGameOrAPlayersCookies() {
		setCookies(alice, 42);
		// /c and /cookie are expected to answer as /cookies does; Zed and no-one never joined, and
		// two arguments are rejected.
		for(String command : new String[] {"/cookies", "/c Alice", "/cookie Zed", "/cookies no-one", "/cookies a b"})
			server.chat("Alice", command);
		assertLogged("as a proof of concept for using", "Alice has §6§l42 cookies", "Zed has never played on this server!", "no-one has never played",
				"Incorrect arguments! Use like /cookies <player>");
	}

	@Test
	public void ccresetWipesAGameAfterConfirming() {
		setCookies(alice, 42);
		server.chat("Alice", "/ccreset");
		// With the confirm menu open, slot 6 of Alice's own inventory and slot 2 of the menu both
		// leave her 42 cookies; only menu slot 6 then confirms, removing her entry and kicking
		// her.
		server.clickSlot("Alice", false, 6);
		server.clickSlot("Alice", true, 2);
		assertEquals(42, cookies());
		server.chat("Alice", "/ccreset");
		server.clickSlot("Alice", true, 6);
		assertNull(redis.zscore("cookies", alice.getUniqueId().toString()));
		assertFalse(alice.isOnline());
		server.join("Alice");
		// Bob is refused until he is made op, the console without a name gets its own reply, and
		// two names are rejected; Bob's confirmed reset also removes Alice's buildings.
		Player bob = server.join("Bob");
		server.chat("Bob", "/ccreset Alice");
		server.dispatchCommand(server.getConsoleSender(), "ccreset");
		bob.op = true;
		server.chat("Bob", "/ccreset Alice Carol");
		server.chat("Bob", "/ccreset Alice");
		server.clickSlot("Bob", true, 6);
		assertFalse(alice.isOnline());
		assertNull(building("dirt"));
		server.join("Alice");
		// An unknown name is rejected, and the console's reset with a name kicks Alice without any
		// menu step.
		server.chat("Bob", "/ccreset no-one");
		server.dispatchCommand(server.getConsoleSender(), "ccreset Alice");
		assertFalse(alice.isOnline());
		assertLogged("You don't have permission to reset Alice's game!", "Silly console.", "[to Bob] §cIncorrect arguments!", "[to Bob] §cno-one has never played",
				"[to Alice] §cYou're game of cookie clicker has been reset.");
	}

	@Test
	public void theCookieStaysInItsSlot() {
		// The cookie can be neither dropped nor taken from slot 0, while the other slots of
		// Alice's inventory stay usable.
		assertTrue(server.drop("Alice").isCancelled());
		assertTrue(server.clickSlot("Alice", false, 0).isCancelled());
		assertFalse(server.clickSlot("Alice", false, 1).isCancelled());
	}

	@Test
	public void disablingClosesTheRedisPool() {
		// CLIENT LIST names every connection, this test's included, so more than one line means
		// the plug-in holds connections; after stop only the test's own remains, and the @After
		// stop then runs with no plug-ins left.
		assertTrue(redis.clientList().split("\n").length > 1);
		server.stop();
		assertEquals(1, redis.clientList().split("\n").length);
	}
}
