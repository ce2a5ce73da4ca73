package com.talrevo.securitycleared;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The app works on its own threads and posts back to the main looper: run that looper until a condition holds. */
final class Waits
{
	/** The stand-in web service of stubs/, started once for the whole run. */
	static void standIn()
	{
		try {
			StandInServer.start(StandInServer.DEFAULT_PORT, "stubs/standin");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void until(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Runs the action, then waits until the app threads it started have ended. */
	static void andItsThreads(Runnable action)
	{
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		until(() -> started.stream().noneMatch(t -> t.isAlive() && !t.isDaemon()));
	}

	/** The screen's list once it holds this many rows. */
	static ListView listed(Activity screen, int count)
	{
		ListView list = screen.findViewById(android.R.id.list);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}
}
