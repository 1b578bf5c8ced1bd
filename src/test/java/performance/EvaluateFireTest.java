/*
 * Tests EvaluateFire against an HTTP server on localhost port 3000 that records each JSON body
 * posted to /api/posts and answers with a chosen status. Each test builds an evaluator from named
 * hits and scans through fought, submits fixed battle results, and checks both the return value
 * and the recorded posts. The server is started before every test and stopped after it, so the
 * recorded posts start empty each time.
 */
package performance;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import robocode.BattleResults;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;

public class EvaluateFireTest {
	private static final String[] FIVE = { "sample.Crazy", "sample.Corners", "sample.Walls", "sample.SittingDuck",
			"sample.Fire" };
	private static final BattleResults RESULTS = new BattleResults("team", 1, 300, 50, 10, 100, 20, 4, 0, 1, 0, 0);

	private HttpServer server;
	private final List<JSONObject> posts = new ArrayList<>();
	/**
	 * Status the handler answers with. A test may change it before submitting, and it starts at
	 * 201 again in the next test because JUnit builds a new instance for each test.
	 */
	private int status = 201;

	@Before
	public void listen() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 3000), 0);
		server.createContext("/api/posts", exchange -> {
			posts.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes())));
			// A length of -1 sends no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static EvaluateFire fought(String[] hit, String[] scanned) {
		EvaluateFire evaluate = new EvaluateFire("Equipa A");
		for (String name : hit)
			evaluate.addHit(new BulletHitEvent(name, 50, null));
		for (String name : scanned)
			evaluate.addScanned(new ScannedRobotEvent(name, 50, 0, 100, 0, 0, false));
		return evaluate;
	}

	@Test
	public void postsResultsOfBattleAgainstTheFive() {
		assertTrue(fought(FIVE, FIVE).submit(RESULTS));
		assertEquals(1, posts.size());
		JSONObject post = posts.get(0);
		assertEquals("285.0", post.getString("fitness"));
		assertEquals("false", post.getString("doubt"));
		assertEquals("4.0", post.getString("damage"));
		assertEquals("Equipa A", post.getString("team"));
		assertEquals(String.join(",", FIVE), post.getString("distinctHits"));
	}

	@Test
	public void refusesBattleWithoutHitsScansOrWithOtherRobots() {
		assertFalse(fought(new String[0], FIVE).submit(RESULTS));
		assertFalse(fought(FIVE, new String[0]).submit(RESULTS));
		assertFalse(fought(new String[] { "sample.Target" }, FIVE).submit(RESULTS));
		assertFalse(fought(FIVE, new String[] { "sample.Crazy", "sample.Target" }).submit(RESULTS));
		assertTrue(posts.isEmpty());
	}

	@Test
	public void doubtsBattleWithFewerThanFiveScanned() {
		// The three scans hold only two distinct names, fewer than five, so the post is flagged as
		// doubtful.
		assertTrue(fought(FIVE, new String[] { "sample.Crazy", "sample.Walls", "sample.Crazy" }).submit(RESULTS));
		assertEquals("true", posts.get(0).getString("doubt"));
	}

	@Test
	public void answeredPostCountsWhateverItsStatus() {
		status = 500;
		assertTrue(fought(FIVE, FIVE).submit(RESULTS));
		// Once the server is stopped nothing answers, so the second submit returns false.
		server.stop(0);
		assertFalse(fought(FIVE, FIVE).submit(RESULTS));
	}
}
