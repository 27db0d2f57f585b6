package com.ralrelix.android.util;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.ralrelix.internal.util.NamedThreadFactory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs doWork once on its own thread. It can be started again only after stop or after run
 * finishes.
 */
public abstract class BackgroundTask implements Runnable
{
	private static final Logger LOG = LoggerFactory.getLogger(BackgroundTask.class.getName());

	private ThreadFactory threadFactory;
	protected Thread thread;
	protected AtomicBoolean stopFlag;

	public final synchronized void start()
	{
		// A thread or flag still set means a run is active, so a second start is ignored.
		if(this.thread != null || this.stopFlag != null)
			return;

		try
		{
			this.stopFlag = new AtomicBoolean(false);

			if(this.threadFactory == null) {
				this.threadFactory = new NamedThreadFactory(getThreadName());
			}

			this.thread = this.threadFactory.newThread(this);
			this.thread.start();

			onStarted();
		}
		catch(Exception e) {
			// start failures are ignored
		}
	}

	public void onStarted()
	{
		getThreadName();
	}
	
	public final synchronized void stop()
	{
		// A task that was never started, or already finished, ignores stop.
		if(this.thread == null || this.stopFlag == null)
			return;

		if(this.stopFlag.get())
			return;

		this.stopFlag.set(true);

		this.thread.interrupt();

		// Clearing these lets start launch a new thread while the interrupted one is still winding
		// down.
		this.thread = null;
		this.stopFlag = null;
	}

	@Override
	public void run() {
		// This flag is kept so the finally block clears the fields only if no newer start has
		// replaced them. A run stopped before it got here gets a set flag of its own.
		AtomicBoolean flag;
		synchronized(this)
		{
			flag = Thread.currentThread() == thread ? stopFlag : new AtomicBoolean(true);
		}
		try
		{
			doWork(flag);
			onExecute();
		}
		catch (InterruptedException e) {
			onError(e);
		} catch (Exception e) {
			onError(e);
		} catch(Error e) {
			onError(e);
			// Errors are reported and then rethrown, while exceptions end the run after onError.
			throw e;
		} finally {
			synchronized(this)
			{
				if(stopFlag == flag)
				{
					thread = null;
					stopFlag = null;
				}

				// Wakes any thread waiting on this task's monitor for the run to end.
				this.notifyAll();
			}
		}
	}

	public final synchronized boolean isRunning() {
		return this.stopFlag != null && !this.stopFlag.get();
	}

	public abstract void doWork(AtomicBoolean flag) throws Exception;
	public abstract String getThreadName();

	public void onError(Throwable e) {}
	public void onExecute() {}
}
