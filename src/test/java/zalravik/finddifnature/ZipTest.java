/*
 * Builds zips holding an entry named ../tx/evil.txt and checks that both Unzipper and
 * ZipDownloader refuse it. Each test gets its own temporary folder; the target t is not created
 * ahead, while its sibling tx exists so a write there would be seen.
 */
package zalravik.finddifnature;

import static org.junit.Assert.*;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Zip entries may not leave the target folder; "../tx/" shares the prefix of the target "t".
@RunWith(RobolectricTestRunner.class)
public class ZipTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File target, sibling;

    @Before
    public void setUp() throws Exception {
        target = new File(tmp.getRoot(), "t");
        sibling = tmp.newFolder("tx");
    }

    // a zip whose entries hold their own names
    private File zip(String... names) throws Exception {
        // Each entry's content is its own name in UTF-8, so reading a file back shows which entry
        // wrote it.
        File f = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return f;
    }

    @Test
    public void unzipperStopsAtAnEntryOutsideTheTarget() throws Exception {
        // The target path ends in a slash, the form the downloader is given below.
        Unzipper unzipper = new Unzipper(zip("a.txt", "../tx/evil.txt", "b.txt").getPath(), target.getPath() + "/");
        // Entries are handled in order: a.txt is written, the bad entry throws, and b.txt after it
        // is never written.
        assertThrows(IOException.class, unzipper::unzip);
        assertEquals("a.txt", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), "UTF-8"));
        assertFalse(new File(sibling, "evil.txt").exists());
        assertFalse(new File(target, "b.txt").exists());
    }

    @Test
    public void downloaderRefusesAnEntryOutsideTheTargetAsAnError() throws Exception {
        // A real activity is needed for the progress dialog the downloader is given.
        Activity a = Robolectric.setupActivity(Activity.class);
        File zipPath = new File(tmp.getRoot(), "2.zip");
        final boolean[] failed = {false};
        ZipDownloader z = new ZipDownloader(a, AppHelper.showDialog(a, "", false));
        z.setListener(new ZipDownloader.DownloadListener() {
            public void onDownloaded() {
            }

            public void onUnzipped() {
            }

            public void onError() {
                failed[0] = true;
            }
        });
        // Source URL, where the zip is saved, and target folder; a file: URI means no server is
        // involved.
        z.execute(new String[]{zip("a.txt", "../tx/evil.txt").toURI().toString(), zipPath.getPath(), target.getPath() + "/"});
        TestSupport.waitUntil(() -> failed[0]);
        assertFalse(new File(sibling, "evil.txt").exists());
        // After the refusal the downloaded 2.zip is deleted as well.
        assertFalse(zipPath.exists());
    }
}
