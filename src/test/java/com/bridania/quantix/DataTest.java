/*
 * Checks fetching, caching and reading the question data, plus the day-index and subject-label
 * helpers. A local HttpServer on a free port serves the JSON path the refresh requests. The helper
 * cache writes the cached file directly, and WidgetTest also uses it to plant data.
 */
package com.bridania.quantix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
  final Application app = RuntimeEnvironment.getApplication();

  static void cache(Context c, String json) throws Exception {
    Files.write(new File(c.getFilesDir(), "daily_questions.json").toPath(), json.getBytes(UTF_8));
  }

  @Test public void refreshCachesOnlyValidChangedBodies() throws Exception {
    // The body sits in a one-element array so the handler lambda sees each reassignment made later
    // in the test.
    String[] body = {"{\"q\":[[\"p\",\"new\",\"\",[]]]}"};
    // Port 0 lets the system pick a free port, which is read back at 182.
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    s.createContext("/web/daily_questions.json", x -> {
      byte[] b = body[0].getBytes(UTF_8);
      x.sendResponseHeaders(200, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    s.start();
    try {
      String site = "http://127.0.0.1:" + s.getAddress().getPort();
      // The first body changes the cache, so refresh returns true. Fetching the same body again
      // returns false.
      assertTrue(Daily.refresh(app, site));
      assertFalse(Daily.refresh(app, site));
      // An empty q list, a missing q and a non-JSON page are each rejected with false.
      for (String bad : new String[] {"{\"q\":[]}", "{}", "<html>down</html>"}) {
        body[0] = bad;
        assertFalse(bad, Daily.refresh(app, site));
      }
      // With the server down the fetch fails and returns false. The cache still holds the first
      // valid body, "new".
      s.stop(0);
      assertFalse(Daily.refresh(app, site));
      assertEquals("new", Daily.question(Daily.data(app)).getString(1));
    } finally {
      // Stops the server even if an assertion above failed.
      s.stop(0);
    }
  }

  @Test public void badCacheOrDataGivesSnapshotOrNoQuestion() throws Exception {
    // A cache that does not parse makes data fall back to the bundled snapshot, which is
    // recognised by its start field.
    cache(app, "{broken");
    assertEquals("2026-11-01", Daily.data(app).getString("start"));
    assertNull(Daily.question(new JSONObject("{\"q\":[]}")));
    assertNull(Daily.formula(new JSONObject("{}")));
  }

  /**
   * Negative days put start in the future.
   */
  int indexFromStart(int days, int size) throws Exception {
    return Daily.todayIndex(new JSONObject().put("start", LocalDate.now().minusDays(days)), size);
  }

  @Test public void todayIndexCountsDaysFromStartAndWraps() throws Exception {
    // 3 days gives index 3. 13 mod 10 also gives 3. For -3 the expected 7 is the floor modulo, not
    // -3.
    assertEquals(3, indexFromStart(3, 10));
    assertEquals(3, indexFromStart(13, 10));
    assertEquals(7, indexFromStart(-3, 10));
  }

  @Test public void subjectCodesGiveLabelsAndAnyOtherIsChemistry() throws Exception {
    // Index 0 of a row is the subject code, and true picks the Hindi label. An unknown code or an
    // empty row both give Chemistry.
    assertEquals("Physics", Daily.subject(new JSONArray("[\"p\"]"), false));
    assertEquals("जीव विज्ञान", Daily.subject(new JSONArray("[\"b\"]"), true));
    assertEquals("Chemistry", Daily.subject(new JSONArray("[\"x\"]"), false));
    assertEquals("Chemistry", Daily.subject(new JSONArray(), false));
  }
}
