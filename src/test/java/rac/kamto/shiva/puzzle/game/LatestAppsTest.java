package rac.kamto.shiva.puzzle.game;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;

import rac.kamto.shiva.puzzle.game.latestApps.LatestAppsParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The start screen and the latest-apps fallbacks: server, cached copy, bundled XML. */
public class LatestAppsTest extends AppDriver {

	static final String OWN = "<latestApp marketLink=\"market://details?id=rac.kamto.shiva.puzzle.game\"><appTitle en=\"Me\"/></latestApp>";

	static String xml(String own, String... titles) {
		StringBuilder s = new StringBuilder("<latestApps>");
		for (String t : titles)
			s.append("<latestApp appIconLink=\"i.png\" marketLink=\"market://details?id=x.").append(t)
					.append("\"><appTitle en=\"").append(t).append("\"/></latestApp>");
		return s.append(own).append("</latestApps>").toString();
	}

	static String titles(ArrayList<HashMap<String, String>> list) {
		StringBuilder s = new StringBuilder();
		for (HashMap<String, String> t : list) s.append(t.get("en")).append(',');
		return s.toString();
	}

	/** After loading the grid shows 3 bundled apps (not our own), play opens home. */
	@Test
	public void launcherListsAppsAndPlayOpensHome() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LatestAppsActivity.class.getName(), launch.getComponent().getClassName());
		LatestAppsActivity start = Robolectric.buildActivity(LatestAppsActivity.class, launch).setup().get();
		runFor(7000);
		GridView grid = start.findViewById(R.id.latestAppsGrid);
		assertEquals(3, grid.getChildCount());
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 3; i++)
			shown.append(((TextView) grid.getChildAt(i).findViewById(R.id.latestAppTitle)).getText()).append(',');
		assertEquals("Puzzle One,Puzzle Two,Puzzle Three,", shown.toString());
		start.findViewById(R.id.btnPlay).performClick();
		follow(start, MainActivity.class);
	}

	/** A server on this machine that answers body, whole or with the connection dropped after it. */
	static HttpServer serve(final byte[] body, boolean whole) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, whole ? body.length : 0);
			ex.getResponseBody().write(body);
			if (!whole) {
				ex.getResponseBody().flush();
				throw new IOException("dropped");
			}
			ex.close();
		});
		server.start();
		return server;
	}

	/** The server's list wins (1); a list without our own entry drops its last one. */
	@Test
	public void serverFirst() throws Exception {
		byte[] body = xml("", "A", "B", "C").getBytes("UTF-8");
		HttpServer server = serve(body, true);
		try {
			LatestAppsParser p = new LatestAppsParser(app, null);
			LatestAppsParser.serverXMLLocation = "http://127.0.0.1:" + server.getAddress().getPort() + "/l.xml";
			assertEquals(1, (int) p.parseXML(app));
			assertEquals("A,B,", titles(p.appTitles));
		} finally {
			server.stop(0);
		}
	}

	/** No server: the cached copy (2), then without it the bundled XML (3); our own entry left out. */
	@Test
	public void cacheThenBundled() throws Exception {
		LatestAppsParser p = new LatestAppsParser(app, null);
		LatestAppsParser.serverXMLLocation = "http://127.0.0.1:1/l.xml";
		assertEquals(3, (int) p.parseXML(app));
		assertEquals("Puzzle One,Puzzle Two,Puzzle Three,Puzzle Four,", titles(p.appTitles));

		File cache = new File(app.getFilesDir(), app.getPackageName() + "/" + app.getString(R.string.latestAppXMLLoc));
		FileOutputStream out = new FileOutputStream(cache);
		out.write(xml(OWN, "Cached").getBytes("UTF-8"));
		out.close();
		p = new LatestAppsParser(app, null);
		LatestAppsParser.serverXMLLocation = "http://127.0.0.1:1/l.xml";
		assertEquals(2, (int) p.parseXML(app));
		assertEquals("Cached,", titles(p.appTitles));
	}

	/** An icon address that can't be reached gives no picture instead of a crash. */
	@Test
	public void unreachableIconGivesNoPicture() {
		assertNull(LatestAppsParser.loadImageFromUrl("http://127.0.0.1:1/i.png"));
	}

	/** A download of the list that breaks off part way leaves the cached copy as it was. */
	@Test
	public void brokenDownloadKeepsTheCache() throws Exception {
		File cache = new File(app.getFilesDir(), "cache.xml");
		UIApplication.writeText(cache, xml(OWN, "Cached"));
		byte[] body = xml(OWN, "New").getBytes("UTF-8");
		HttpServer server = serve(body, false);
		try {
			LatestAppsParser.saveXMLFromServer(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/l.xml", cache);
			fail();
		} catch (IOException expected) {
		} finally {
			server.stop(0);
		}
		assertEquals(xml(OWN, "Cached"), UIApplication.readText(cache));
	}
}
