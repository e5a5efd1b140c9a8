/*
 * Player contract. The states are UNREALIZED 100, REALIZED 200, PREFETCHED 300 and STARTED 400,
 * with CLOSED 0. realize, prefetch, start, stop, deallocate and close move a player between them.
 * TIME_UNKNOWN (-1) marks a time or duration that cannot be given, and listeners receive its
 * events.
 */
package javax.microedition.media;

public interface Player extends Controllable {
	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;
	long TIME_UNKNOWN = -1;

	void realize() throws MediaException;

	void prefetch() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	void deallocate();

	void close();

	void setTimeBase(TimeBase master) throws MediaException;

	TimeBase getTimeBase();

	long setMediaTime(long now) throws MediaException;

	long getMediaTime();

	int getState();

	long getDuration();

	String getContentType();

	void setLoopCount(int count);

	void addPlayerListener(PlayerListener playerListener);

	void removePlayerListener(PlayerListener playerListener);
}
