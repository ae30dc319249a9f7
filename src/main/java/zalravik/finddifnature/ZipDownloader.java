/*
 * Downloads a zip file from a URL on a background thread, showing percent progress in the given
 * dialog. It then runs an inner task that extracts the archive into a target directory and deletes
 * the zip. execute must receive a String[] holding the URL, the local zip path and the target
 * directory. The last two are kept in fields because the unzip step reads them later. A
 * DownloadListener, if set, gets onDownloaded before unzipping starts, onUnzipped or onError when
 * extraction ends, and onError on a failed download.
 */
package zalravik.finddifnature;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDownloader extends AsyncTask {
    String zipPath = "";
    String targetDir = "";
    String result = "";
    public Context context;
    private Dialog dialog;
    private DownloadListener listener;

    public ZipDownloader(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * Always returns null and records the outcome as "true" or "false" in the result field. On
     * failure, onError is called on the worker thread.
     */
    protected String download(String... params) {
        try {
            URL url = new URL(params[0]);
            zipPath = params[1];

            targetDir = params[2];
            // This connection is used only to read the content length, which is -1 when unknown;
            // the bytes themselves come from a second stream opened by url.openStream.
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(zipPath)) {

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress, when the length is known....
                    if (fileLength > 0) publishProgress(new String[]{String.valueOf((int) (total * 100 / fileLength))});
                    output.write(data, 0, count);
                }
            }

            result = "true";
        } catch (Exception e) {
            if (listener != null) listener.onError();
            result = "false";
            Log.w("DownloadZipfile", "doInBackground error " + e);
        }
        return null;
    }

    /**
     * Runs on the UI thread, from onPostExecute. It switches the bar to indeterminate and starts
     * extraction with the stored zip path and target directory.
     */
    public void startUnzip() {
        TextView textView = (TextView)dialog.findViewById(R.id.InfoTextView);
        textView.setText("Ждемс распаковку...");
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        UnzipTask unzipper = new UnzipTask();
        unzipper.execute(new String[]{zipPath, targetDir});
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    protected void onDownloaded(String result) {
        // Decides from the result field, because download always returns null to onPostExecute.
        if (this.result.equalsIgnoreCase("true")) {
            if (listener != null) listener.onDownloaded();

            startUnzip();

        }

    }

    protected void updateProgress(String... progress) {
        Log.d("DownloadZipfile", "ANDRO_ASYNC" + progress[0]);
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        // The progress string is a whole percentage, so parseInt reads it directly.
        progressBar.setProgress(Integer.parseInt(progress[0]));

        TextView textViewProgressRight = (TextView)dialog.findViewById(R.id.textViewProgressRight);
        textViewProgressRight.setText(progress[0] + "%");


    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast works only if execute was given a String[] array itself rather than separate
        // String arguments.
        return download((String[]) params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        // Makes the bar determinate so that updateProgress can fill it from 0 to 100.
        progressBar.setIndeterminate(false);
        TextView textView = (TextView)dialog.findViewById(R.id.InfoTextView);
        textView.setText("Загрузка...");

    }

    @Override
    protected void onPostExecute(Object o) {
        onDownloaded((String) o);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((String[]) values);
    }

    /**
     * AsyncTask for Unzip
     */
    private class UnzipTask extends AsyncTask {

        /**
         * Throws a RuntimeException when the directory cannot be created; unzipFiles catches it
         * and reports failure.
         */
        private void makeDir(File dir) {
            if (dir.exists()) {
                return;
            }

            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }

        /**
         * Resolves the entry against the canonical target directory and rejects any entry that
         * lands outside it. With target /data/x, the entry "../y" resolves to /data/y, which does
         * not start with "/data/x/", so an IOException is thrown.
         */
        private File resolveEntry(String location, ZipEntry zipEntry) throws IOException {
            File baseDir = new File(location, "").getCanonicalFile();
            File outFile = new File(location, zipEntry.getName()).getCanonicalFile();
            String basePath = baseDir.getPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!outFile.equals(baseDir) && !outFile.getPath().startsWith(prefix)) {
                throw new IOException("Zip entry outside of target dir: " + zipEntry.getName());
            }
            return outFile;
        }

        /**
         * Directory entries only create their directory. File entries create any missing parent
         * first, then copy the data in 8 KB chunks.
         */
        private void extractEntry(ZipFile zipFile, ZipEntry zipEntry, String location) throws IOException {
            if (zipEntry.isDirectory()) {
                makeDir(resolveEntry(location, zipEntry));
            } else {
                File outFile = resolveEntry(location, zipEntry);

                if (!outFile.getParentFile().exists()) makeDir(outFile.getParentFile());


                BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
                byte[] buffer = new byte[8192];
                int length;
                while ((length = inputStream.read(buffer)) != -1) outputStream.write(buffer, 0, length);

                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        }

        /**
         * Extracts every entry in order, and the first exception stops the loop and returns false.
         * The same zip path and target directory are then passed to Unzipper.
         */
        protected Boolean unzipFiles(String... params) {

            final String zipPath = params[0];
            String targetDirectory = params[1];

            File zipFile = new File(zipPath);

            boolean result;
            try (ZipFile zip = new ZipFile(zipFile)) {
                for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                    extractEntry(zip, zipEntry, targetDirectory);
                }
                Unzipper unzipper = new Unzipper(ZipDownloader.this.zipPath, ZipDownloader.this.targetDir);
                unzipper.unzip();

                result = true;
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        /**
         * The zip is deleted either way; onUnzipped fires when unzipping succeeded, onError otherwise.
         */
        protected void finish(Boolean success) {
            // zipPath here is the outer task's field, so the file removed is the one that was
            // downloaded.
            File file = new File(zipPath);
            if(file.delete())
            {
                System.out.println("файл удален");
            }
            else
            {
                System.out.println("Файла не обнаружено");
            }
            if (listener != null) {
                if (success) listener.onUnzipped();
                else listener.onError();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Receives the String[] built in startUnzip, so the cast matches.
            return unzipFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            finish((Boolean) o);
        }
    }

    /**
     * Progress callbacks for callers; implementations receive them once the download or the
     * extraction has finished.
     */
    public interface DownloadListener {
        void onDownloaded();
        void onUnzipped();
        void onError();
    }

}
