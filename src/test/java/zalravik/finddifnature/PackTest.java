/*
 * Checks the menu's pack list and the load, delete and open actions on its rows, against the game
 * server from stubs/server or against a local HttpServer on port 80 that returns chosen replies.
 * Background work ends in a toast or a list adapter, so tests wait on those with
 * TestSupport.waitUntil rather than on threads. Results are read back from AppHelper's stored pack
 * flags, from the app's files folder and from LevelDatabase; group() opens and closes its own
 * connection. Row i of the list is pack i + 1.
 */
package zalravik.finddifnature;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalravik.finddifnature.act.MenuActivity;
import zalravik.finddifnature.database.LevelDatabase;
import zalravik.finddifnature.database.LevelDatabaseHelper;
import zalravik.finddifnature.fragment.LevelsFragment;
import zalravik.finddifnature.fragment.PackFragment;
import zalravik.finddifnature.module.PointClass;
import zalravik.finddifnature.module.Question;
import zalravik.finddifnature.module.QuestionData;

@RunWith(RobolectricTestRunner.class)
public class PackTest {

    @Before
    public void setUp() {
        LevelDatabaseHelper.init();
    }

    private static ListView packList(MenuActivity a) {
        // Page 1 of the menu pager holds the pack fragment; getItemFrag is null until that page
        // exists.
        return ((PackFragment) a.adapter.getItemFrag(1)).packList;
    }

    // the menu with the pack list opened by its button, once the list has come
    private static MenuActivity openPacks() {
        MenuActivity a = Robolectric.buildActivity(MenuActivity.class).setup().get();
        a.findViewById(R.id.start_playPack).performClick();
        // The adapter is set only once the list has loaded, from the server or from the built-in
        // packs.
        TestSupport.waitUntil(() -> packList(a).getAdapter() != null);
        return a;
    }

    private static View row(MenuActivity a, int i) {
        // getView with a null convertView builds a new row for position i; tests click buttons on
        // that row.
        return packList(a).getAdapter().getView(i, null, packList(a));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        // The latest toast text is null before any toast; calling equals on the expected text
        // handles that.
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ArrayList<Question> group(int pack) {
        LevelDatabase db = new LevelDatabase(App.getContext()).open();
        ArrayList<Question> levels = db.loadGroup(pack);
        db.close();
        return levels;
    }

    @Test
    public void listsTheServersPacks() throws Exception {
        TestSupport.startGameServer();
        MenuActivity a = openPacks();
        // 26 rows; the server's first pack is named Landscapes and row 1 shows its level range.
        assertEquals(26, packList(a).getAdapter().getCount());
        assertEquals("Landscapes", text(row(a, 0), R.id.textView_desk));
        assertEquals("51...100", text(row(a, 1), R.id.textView_nameCurLevelCount));
    }

    @Test
    public void listsTheBuiltInPacksWithoutServer() throws Exception {
        TestSupport.stopGameServer();
        // Without a server the list still has 26 rows, but the first name comes from the app's own
        // Russian text.
        MenuActivity a = openPacks();
        assertEquals(26, packList(a).getAdapter().getCount());
        assertEquals("Пейзажи", text(row(a, 0), R.id.textView_desk));
    }

    /**
     * Filled by the server's handler thread while the test thread reads, hence a thread-safe list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    // a game server on port 80 in place of the stand-in: getPack gets packs, uploadLevels gets
    // levels, any other request the zip; it keeps each request's body
    private HttpServer serve(String packs, String levels, byte[] zip) throws Exception {
        // Port 80 must be free, or the bind below fails.
        TestSupport.stopGameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", ex -> {
            // The command is looked up in the request body, e.g. cmd=getPack, so the URL is never
            // examined.
            String request = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            requests.add(request);
            byte[] body = request.contains("cmd=getPack") ? packs.getBytes("UTF-8")
                    : request.contains("cmd=uploadLevels") ? levels.getBytes("UTF-8") : zip;
            // A zero-length body is sent with length 0, which HttpServer treats as chunked; the
            // reply is still empty.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void serverErrIsShownAsToast() throws Exception {
        HttpServer server = serve("{\"err\":\"Server busy\"}", "", new byte[0]);
        try {
            Robolectric.buildActivity(MenuActivity.class).setup();
            // The menu asks for packs on its own start; the server's err text becomes the toast as
            // it stands.
            waitForToast("Server busy");
        } finally {
            // Stopping in finally frees port 80 for the next test even when the wait fails.
            server.stop(0);
        }
    }

    @Test
    public void downloadWithoutLevelsClosesItsDialogAndTheStoredLanguageIsSent() throws Exception {
        // Stored before the menu is built, so its first request, getPack, must carry lang=ru.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putString("language", "ru").commit();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A zip with one one-byte entry; the levels reply {} holds no levels, so the load fails
        // after unpacking.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("p.jpg"));
            out.write(1);
        }
        // The same packs file the stubs server serves, so the rows match the other tests.
        HttpServer server = serve(new String(Files.readAllBytes(Paths.get("stubs/server/data/packs.json")), "UTF-8"), "{}", zip.toByteArray());
        try {
            MenuActivity a = openPacks();
            row(a, 1).findViewById(R.id.buttonLoadPack).performClick();
            // Taken right after the click, this is the progress dialog of the load.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitForToast("Загружено но неверно (((");
            // On failure the progress dialog closes and pack 2 stays unmarked.
            assertFalse(progress.isShowing());
            assertFalse(AppHelper.isLoadBoxPack(a, 2));
            assertTrue(requests.get(0), requests.get(0).contains("lang=ru"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadsAPack() throws Exception {
        TestSupport.startGameServer();
        MenuActivity a = openPacks();
        row(a, 1).findViewById(R.id.buttonLoadPack).performClick();
        waitForToast("Загружено");
        // A full load marks pack 2, unpacks its images into files/2/, deletes 2.zip afterwards and
        // stores two levels in group 2.
        assertTrue(AppHelper.isLoadBoxPack(a, 2));
        assertTrue(new File(App.filesDir, "2/p2b.jpg").length() > 0);
        assertFalse(new File(App.filesDir, "2.zip").exists());
        assertEquals(2, group(2).size());
    }

    @Test
    public void downloadErrors() throws Exception {
        TestSupport.startGameServer();
        MenuActivity a = openPacks();
        // Row 20 is pack 21, which is locked: a dialog explains the condition and nothing is
        // requested.
        row(a, 20).findViewById(R.id.buttonLoadPack).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Пройдите все предыдущие уровни, до #20 включительно",
                ((TextView) d.findViewById(R.id.InfoTextView)).getText().toString());

        // pack 20 may be loaded, but the server has none
        row(a, 19).findViewById(R.id.buttonLoadPack).performClick();
        waitForToast("Pack 20 is not available");
        // The server's refusal shows as a toast and the pack stays unmarked.
        assertFalse(AppHelper.isLoadBoxPack(a, 20));
    }

    @Test
    public void deletesAPack() throws Exception {
        TestSupport.stopGameServer();
        // Builds a loaded pack 2 by hand: its levels in the database, a folder with one image, and
        // the stored flag.
        QuestionData data = new Gson().fromJson(new FileReader("stubs/server/data/levels_2.json"), QuestionData.class);
        LevelDatabase db = new LevelDatabase(App.getContext()).open();
        for (Question q : data.levels) db.createLevel(q);
        db.close();
        File dir = new File(App.filesDir, "2");
        assertTrue(dir.mkdirs() && new File(dir, "p1a.jpg").createNewFile());
        AppHelper.setLoadBoxPack(App.getContext(), 2, true);

        MenuActivity a = openPacks();
        row(a, 1).findViewById(R.id.bodyLayoutDelPack).performClick();
        // The toast names the deleted pack; its folder, flag, levels and group 2 points are all
        // removed.
        assertEquals("Удалено 2", ShadowToast.getTextOfLatestToast());
        assertFalse(dir.exists());
        assertFalse(AppHelper.isLoadBoxPack(a, 2));
        assertEquals(0, group(2).size());
        // Reopened because the connection was closed after the levels were written.
        db.open();
        assertEquals(0, db.countDifferences(1, 2));
        db.close();
    }

    @Test
    public void openedPackShowsItsLevels() throws Exception {
        TestSupport.stopGameServer();
        LevelDatabase db = new LevelDatabase(App.getContext()).open();
        ArrayList<PointClass> points = db.loadPoints(db.loadQuestion(2), 1f);
        points.get(0).finded = true;
        // The found count 4 is stored as given, apart from the one point marked found; the level
        // cell shows that count.
        db.updateFinded(points, 2, 4);
        db.close();

        MenuActivity a = openPacks();
        // Clicking pack 1's row opens pager page 2 with its three levels; cell 1 is level 2, shown
        // as found over total.
        row(a, 0).performClick();
        assertEquals(2, a.viewPager.getCurrentItem());
        assertEquals("Список #1", ((TextView) a.findViewById(R.id.textViewTitle)).getText().toString());
        GridView grid = ((LevelsFragment) a.adapter.getItemFrag(2)).gridView;
        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("№2", text(cell, R.id.textView_name));
        assertEquals("4 / 10", text(cell, R.id.textView_need));
    }
}
