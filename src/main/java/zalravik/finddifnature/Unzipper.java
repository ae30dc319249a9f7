/*
 * Extracts a zip archive into a target directory, one entry at a time. The constructor records
 * both paths and creates the target directory tree if absent. unzip then streams the entries,
 * checks each resolved path against the target's canonical path before writing, and either creates
 * the directory or copies the file contents in 8 KB chunks.
 */
package zalravik.finddifnature;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {

	private String zipPath = "";
	private String targetDir = "";

	public Unzipper(String fromZip, String toDir) {
		zipPath = fromZip;
		targetDir = toDir;

		final File targetDirF = new File(toDir);

		if (targetDirF.isDirectory() == false) {
			
			targetDirF.mkdirs();

		}
	}

	/**
	 * An I/O error or an entry outside the target ends the extraction and is thrown on.
	 */
	public void unzip() throws IOException {
		try (FileInputStream fis = new FileInputStream(zipPath);
			 ZipInputStream zin = new ZipInputStream(fis)) {

			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + ze.getName());

				// The check runs before anything is written for this entry, so an entry such as
				// ../x stops the extraction at that point while entries already written stay on
				// disk.
				File entryFile = resolveEntry(ze.getName());

				if (ze.isDirectory()) {
					ensureDirectory(ze.getName());
				} else {
					// Parent folders are not created here, so a file entry relies on its directory
					// entry, or the target itself, already existing.
					try (FileOutputStream fout = new FileOutputStream(entryFile)) {
						byte[] buffer = new byte[8192];
						int length;
						while ((length = zin.read(buffer)) != -1) {
							fout.write(buffer, 0, length);
						}
					}
					zin.closeEntry();
				}

			}

		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
			throw e;
		}

	}

	private File resolveEntry(String entryName) throws IOException {
		final String basePath = new File(targetDir).getCanonicalPath();
		// Entry names are joined by plain concatenation, so toDir must end with a separator: toDir
		// /data/out/ with entry a/b.txt gives /data/out/a/b.txt, whose canonical form starts with
		// the base plus separator.
		final File entryFile = new File(targetDir + entryName);
		final String entryPath = entryFile.getCanonicalPath();

		if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside of target directory: " + entryName);
		}

		return entryFile;
	}

	private void ensureDirectory(String dirName) {
		final File targetDirF = new File(targetDir + dirName);

		if (targetDirF.isDirectory() == false) {
			
			targetDirF.mkdirs();
			
		}
		
	}
}
