/*
 * Stream connection to one named file or directory. It reports total, available and used sizes, a
 * directory size that can include subdirectories, and a file size. It can read and set readable,
 * writable and hidden flags. It can list entries, optionally through a filter string and including
 * hidden ones, and it can create, mkdir, delete, rename or truncate. setFileConnection points the
 * same open connection at another name. openOutputStream(long) begins writing at a given byte
 * offset instead of the start.
 */
package javax.microedition.io.file;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {
	boolean isOpen();

	OutputStream openOutputStream(long byteOffset) throws IOException;

	long totalSize();

	long availableSize();

	long usedSize();

	long directorySize(boolean includeSubDirs) throws IOException;

	long fileSize() throws IOException;

	boolean canRead();

	boolean canWrite();

	boolean isHidden();

	void setReadable(boolean readable) throws IOException;

	void setWritable(boolean writable) throws IOException;

	void setHidden(boolean hidden) throws IOException;

	Enumeration list() throws IOException;

	Enumeration list(String filter, boolean includeHidden) throws IOException;

	void create() throws IOException;

	void mkdir() throws IOException;

	boolean exists();

	boolean isDirectory();

	void delete() throws IOException;

	void rename(String newName) throws IOException;

	void truncate(long byteOffset) throws IOException;

	void setFileConnection(String fileName) throws IOException;

	String getName();

	String getPath();

	String getURL();

	long lastModified();
}
