/*
 * Tests of the SQLCache singleton. One case adds a listener from another thread while an event is
 * being delivered, and checks that the new listener hears the next event. The other runs a child
 * JVM that uses the cache, and checks that it still ends once main returns.
 */
package org.pelsatia.database.driver.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.waitFor;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SQLCacheTest {

	private final SQLCache cache = SQLCache.getInstance();

	@Test
	void listenerAddedWhileAnEventIsDeliveredHearsTheNextOne() throws Exception {
		List<Integer> heard = new Vector<Integer>();
		List<Integer> heardLater = new Vector<Integer>();
		SQLCacheListener later = event -> heardLater.add(event.getEventType());
		// a listener that, hearing of a removal, has another one added on another thread
		SQLCacheListener first = event -> {
			heard.add(event.getEventType());
			// The test expects -1 for a put and -2 for a clear. The adder runs on another thread
			// and is joined, so delivery must not block an add from another thread, or join would
			// never return.
			if (event.getEventType() == -2) {
				Thread adder = new Thread(() -> cache.addSQLCacheListener(later));
				adder.start();
				try {
					adder.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		cache.addSQLCacheListener(first);
		try {
			cache.putSqlQuery("SELECT 1");
			waitFor("the put heard", () -> heard.contains(-1));

			cache.clearSqlQueries();
			cache.putSqlQuery("SELECT 2");
			waitFor("the next put heard by the added listener", () -> heardLater.contains(-1));
			// The first listener hears exactly put, clear, put.
			assertEquals(List.of(-1, -2, -1), heard);
		} finally {
			// Removed in finally so that neither listener hears events from later tests.
			cache.removeSQLCacheListener(first);
			cache.removeSQLCacheListener(later);
		}
	}

	@Test
	void programThatUsedTheCacheEnds() throws Exception {
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath, CacheJob.class.getName())
				.redirectErrorStream(true).start();
		// If the cache keeps a non-daemon thread alive, the JVM does not exit. After 20 seconds
		// the process is killed so that no stray JVM remains.
		boolean ended = process.waitFor(20, TimeUnit.SECONDS);
		if (!ended) {
			process.destroyForcibly();
		}
		assertTrue(ended, "the program still runs after its main method returned");
		// The printed line shows that main ran before the process ended.
		assertTrue(new String(process.getInputStream().readAllBytes()).contains("cached as "));
	}

	public static class CacheJob {
		public static void main(String[] args) {
			System.out.println("cached as " + SQLCache.getInstance().putSqlQuery("SELECT 1"));
		}
	}
}
