package c2ma.android.media;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;

/**
 * Base Player. The public lifecycle methods go through setState, which calls the subclass hooks
 * needed to reach the requested state.
 */
public abstract class MediaPlayer implements Player {

	private List<PlayerListener> listeners = new ArrayList<PlayerListener>();

	private int state = UNREALIZED;

	protected int loops = 1;

	protected String mimeType;

	/**
	 * Every implementing class needs to implement this method to ensure closing
	 * the specific MediaPlayer. This can be done by stopping any operations
	 * that handles data and set the state to {@link Player.CLOSED} before
	 * releasing it to GarbageCollector.
	 */
	protected abstract void _close();

	/**
	 * Every implementing class needs to implement this method to ensure
	 * deallocation of the specific MediaPlayer. This should release any objects
	 * allocated that handles data but be sure to keep the necessary data so
	 * {@link Player.prefetch} does not need to reload it.
	 */
	protected abstract void _deallocate();

	/**
	 * Every implementing class needs to implement this method to ensure that
	 * the specific MediaPlayer has data loaded to it.
	 */
	protected abstract void _prefetch();

	/**
	 * Every implementing class needs to implement this method to acquire needed
	 * resources and objects for the rendering.
	 */
	protected abstract void _realise();

	/**
	 * Every implementing class needs to implement this method to ensure render
	 * of specific MediaPlayer.
	 */
	protected abstract void _start();

	/**
	 * Every implementing class needs to implement this method to ensure end
	 * render of specific MediaPlayer.
	 */
	protected abstract void _stop();

	@Override
	public void addPlayerListener(PlayerListener playerListener) {
		this.listeners.add(playerListener);
	}

	@Override
	public final void close() {
		// On an already closed player, setState returns early, yet CLOSED is still sent to
		// listeners.
		try {
			this.setState(Player.CLOSED);
			this.sendEvent(PlayerListener.CLOSED);
		} catch (MediaException e) {
			// This should never happen
			e.printStackTrace();
		}
	}

	@Override
	public final void deallocate() {
		try {
			// From PREFETCHED this steps down one level. From STARTED or REALIZED it goes straight
			// to UNREALIZED.
			if (this.state == PREFETCHED) {
				this.setState(REALIZED);
			} else {
				this.setState(UNREALIZED);
			}
		} catch (MediaException e) {
			// This should never happen
			e.printStackTrace();
		}
	}

	@Override
	public String getContentType() {
		return this.mimeType;
	}

	@Override
	public Control getControl(String controlType) {
		return null;
	}

	@Override
	public Control[] getControls() {
		return new Control[0];
	}

	@Override
	public long getDuration() {
		return TIME_UNKNOWN;
	}

	@Override
	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	/**
	 * The state can be the following:<br>
	 * 
	 * <ul>
	 * <li><code>UNREALIZED = 100;</code><br>
	 * <li><code>REALIZED = 200;</code><br>
	 * <li><code>PREFETCHED = 300;</code><br>
	 * <li><code>STARTED = 400;</code><br>
	 * <li><code>CLOSED = 0;</code><br>
	 * </ul>
	 * 
	 * @return Get the current state.
	 */
	@Override
	public int getState() {
		return this.state;
	}

	@Override
	public TimeBase getTimeBase() {
		return null;
	}

	@Override
	public final void prefetch() throws MediaException {
		this.setState(Player.PREFETCHED);
	}

	@Override
	public final void realize() throws MediaException {
		this.setState(Player.REALIZED);
	}

	@Override
	public void removePlayerListener(PlayerListener playerListener) {
		this.listeners.remove(playerListener);
	}

	protected void sendEvent(String event) {
		// Listeners are called in order of registration on the caller's thread. Adding or removing
		// a listener inside playerUpdate breaks this iteration.
		for (PlayerListener l : this.listeners) {
			l.playerUpdate(this, event, null);
		}
	}

	@Override
	public void setLoopCount(int count) {
		// Zero is rejected. SoundProxy treats -1 as looping forever.
		if (count == 0) {
			throw new IllegalArgumentException("Cannot loop 0 times");
		}
		this.loops = count;
	}

	@Override
	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("Cannot set media time");
	}

	@Override
	public void setTimeBase(TimeBase master) throws MediaException {
		throw new MediaException("Cannot set timebase");
	}

	/**
	 * Runs the hook for every step on the way. For example, UNREALIZED to STARTED calls _realise,
	 * _prefetch and _start in that order. Asking for the current state does nothing. Once closed,
	 * any other state throws.
	 */
	private final void setState(int nextState) throws MediaException {
		int currentState = this.state;
		if (nextState == currentState) {
			// Noting todo
			return;
		}
		String msg;
		if (currentState == CLOSED) {
			throw new MediaException("Player is closed");
		}
		// The state is set before the hooks run. If a hook throws, the old state is restored and
		// the error is rethrown as MediaException.
		this.state = nextState;
		switch (nextState) {
		case STARTED:
			try {
				switch (currentState) {
				case UNREALIZED:
					this._realise();
					this._prefetch();
					this._start();
					break;
				case REALIZED:
					this._prefetch();
					this._start();
					break;
				case PREFETCHED:
					this._start();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				this.state = currentState;
				throw new MediaException(msg);
			}
			return;
		case PREFETCHED:
			try {
				switch (currentState) {
				case UNREALIZED:
					this._realise();
					this._prefetch();
					break;
				case REALIZED:
					this._prefetch();
					break;
				case STARTED:
					this._stop();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				this.state = currentState;
				throw new MediaException(msg);
			}
			return;
		case REALIZED:
			try {
				switch (currentState) {
				case UNREALIZED:
					this._realise();
					break;
				case PREFETCHED:
					this._deallocate();
					break;
				case STARTED:
					this._stop();
					this._deallocate();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				this.state = currentState;
				throw new MediaException(msg);
			}
			return;
		case UNREALIZED:
			try {
				switch (currentState) {
				case REALIZED:
					this._deallocate();
					break;
				case PREFETCHED:
					this._deallocate();
					break;
				case STARTED:
					this._stop();
					this._deallocate();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				this.state = currentState;
				throw new MediaException(msg);
			}
			return;
		// _close runs from any open state without _stop or _deallocate first, so subclasses must
		// release what they hold themselves.
		case CLOSED:
			try {
				this._close();
			} catch (Exception e) {
				msg = e.getMessage();
				this.state = currentState;
				throw new MediaException(msg);
			}
			return;
		// An unknown state value is stored as-is and no hook is called.
		default:
			return;
		}
	}

	@Override
	public final void start() throws MediaException {
		this.setState(Player.STARTED);
		this.sendEvent(PlayerListener.STARTED);
	}

	@Override
	public final void stop() throws MediaException {
		// Stopping returns to PREFETCHED, so a later start only needs _start.
		this.setState(Player.PREFETCHED);
		this.sendEvent(PlayerListener.STOPPED);
	}

}
