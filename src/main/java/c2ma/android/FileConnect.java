package c2ma.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileConnect implements FileConnection {

	private File file;

	private FileInputStream in;

	private FileOutputStream out;

	private String path;

	/**
	 * Access mode from the constructor: Connector.READ blocks every output method and
	 * Connector.WRITE blocks input, while other values allow both.
	 */
	private int mode;

	public FileConnect(String url, int mode) {
		this.mode = mode;
		try {
			setFileConnection(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long availableSize() {
		return 0;
	}

	@Override
	public boolean canRead() {
		return false;
	}

	@Override
	public boolean canWrite() {
		return false;
	}

	@Override
	public void close() throws IOException {
		if (in != null) {
			in.close();
		}
		if (out != null) {
			out.close();
		}
	}

	@Override
	public void create() throws IOException {
	}

	@Override
	public void delete() throws IOException {
		if (!file.delete()) {
			throw new IOException("unable to delete file " + file);
		}
	}

	@Override
	public long directorySize(boolean value) throws IOException {
		return file.length();
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public long fileSize() throws IOException {
		return file.length();
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public String getURL() {
		return "file://" + path;
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public boolean isHidden() {
		return file.isHidden();
	}

	@Override
	public boolean isOpen() {
		return in != null || out != null;
	}

	@Override
	public long lastModified() {
		return file.lastModified();
	}

	@Override
	public Enumeration list() throws IOException {
		// Lists every entry, hidden ones included, because "*" matches any name.
		return list("*", true);
	}

	@Override
	public Enumeration list(final String filter, final boolean hidden) throws IOException {
		class Filter implements FilenameFilter {

			@Override
			public boolean accept(File dir, String name) {
				File file = new File(dir, name);
				// The name test comes first; a matching hidden entry is kept only when hidden is
				// true, and a matching visible one is always kept.
				if (!matches(filter, name)) return false;
				if (file.isHidden()) return hidden;
				return true;
			}

		}

		// File.list applies the Filter, so the array holds bare names relative to this directory,
		// fixed at the time of the call.
		final String[] files = file.list(new Filter());

		class Result implements Enumeration<String> {
			int index;

			@Override
			public boolean hasMoreElements() {
				return index < files.length;
			}

			@Override
			public String nextElement() {
				String next = files[index];
				index++;
				return next;
			}

		}
		return new Result();
	}

	/**
	 * Glob match where '*' stands for any run of characters, including none, and every other
	 * character must match exactly and case-sensitively. After a mismatch past a '*', it retries
	 * with the star absorbing one more name character. Example: "*.txt" against "a.txt" records
	 * star=0 and mark=0; '.' fails on 'a', so p goes back to 1 and n to 1; ".txt" then matches and
	 * p ends at 5, the pattern length, giving true.
	 */
	private static boolean matches(String pattern, String name) {
		int p = 0, n = 0, star = -1, mark = 0;
		while (n < name.length()) {
			if (p < pattern.length() && pattern.charAt(p) == '*') {
				star = p++;
				mark = n;
			} else if (p < pattern.length() && pattern.charAt(p) == name.charAt(n)) {
				p++;
				n++;
			} else if (star >= 0) {
				p = star + 1;
				n = ++mark;
			} else {
				return false;
			}
		}
		while (p < pattern.length() && pattern.charAt(p) == '*') p++;
		// Trailing stars were skipped above, so "*" or "a*" still match when the name runs out
		// first; any other leftover pattern means no match.
		return p == pattern.length();
	}

	private void openExistingOutputStream() throws IOException {
		if (mode == Connector.READ) {
			throw new SecurityException("Write access denied");
		}
		if (out == null) {
			// Opening through RandomAccessFile in "rw" mode keeps the existing contents, which
			// FileOutputStream(File) would truncate; the stream writes through that file
			// descriptor.
			out = new FileOutputStream(new RandomAccessFile(file, "rw").getFD());
		}
	}

	@Override
	public void mkdir() throws IOException {
		if (!file.mkdir()) {
			throw new IOException("unable to make directory " + file);
		}
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if (mode == Connector.WRITE) {
			throw new SecurityException("Read access denied");
		}
		if (in == null) {
			in = new FileInputStream(file);
		}
		return in;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		if (mode == Connector.READ) {
			throw new SecurityException("Write access denied");
		}
		if (out == null) {
			// FileOutputStream on the File truncates it to zero length when first opened; later
			// calls return the same stream.
			out = new FileOutputStream(file);
		}
		return out;
	}

	@Override
	public OutputStream openOutputStream(long offset) throws IOException {
		openExistingOutputStream();
		// Moves the shared channel so writes start at offset; a later plain openOutputStream
		// returns this same stream at that position.
		out.getChannel().position(offset);
		return out;
	}

	@Override
	public void rename(String name) throws IOException {
		// The new name is resolved against the current parent directory.
		File file1 = new File(file.getParentFile(), name);
		if (file.renameTo(file1)) {
			file = file1;
			// path is refreshed too, so getURL reports the new location.
			path = file1.getPath();
		} else {
			throw new IOException("unable to rename file " + file);
		}
	}

	@Override
	public void setFileConnection(String url) throws IOException {
		String prefix = "file://";
		path = url.substring(prefix.length());
		file = new File(path);
	}

	@Override
	public void setHidden(boolean hidden) throws IOException {
	}

	@Override
	public void setReadable(boolean readable) throws IOException {
	}

	@Override
	public void setWritable(boolean writable) throws IOException {
	}

	@Override
	public long totalSize() {
		return -1;
	}

	@Override
	public void truncate(long offset) throws IOException {
		openExistingOutputStream();
		// Opens or reuses the non-truncating output stream, then cuts the file at offset through
		// its channel; write access is required, as for the other output methods.
		out.getChannel().truncate(offset);
	}

	@Override
	public long usedSize() {
		return -1;
	}

}
