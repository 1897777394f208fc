/*
 * Completes once with a value, an error or a cancellation, and lets callers either block in get or
 * register one callback. The first of complete, fail or cancel wins under the object's lock; later
 * calls change nothing. Blocking callers wait on a semaphore that completion releases. The
 * callback is posted to the main looper, so it always runs on the main thread even when the future
 * finishes on a worker thread.
 */
package net.brinenor.tracking.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class ResultFuture<V> implements Future<V> {

	/**
	 * Carries the outcome and the callback inside a Message so the handler can run the callback on
	 * the main thread.
	 */
	static final class Completion<V> {
		private V value = null;
		private Exception error = null;
		private ResultCallback<V> callback = null;

		private Completion(final V value, final Exception error, final ResultCallback<V> callback) {
			this.value = value;
			this.error = error;
			this.callback = callback;
		}

		private static <V> Completion<V> create(final V value, final Exception error, final ResultCallback<V> callback) {
			return new Completion<>(value, error, callback);
		}

		private void dispatch() {
			this.callback.onComplete(this.value, this.error);
		}
	}

	static final class MainHandler extends Handler {
		private MainHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Completion completion = (Completion) msg.obj;
			if (completion != null) {
				completion.dispatch();
			}
		}
	}

	/**
	 * Bound to the main looper whichever thread creates the future.
	 */
	private final Handler handler = new MainHandler();
	private boolean cancelled = false;
	private boolean done = false;
	private V result = null;
	private Exception error = null;
	/**
	 * Created lazily by the first blocking get and shared by every waiter until completion.
	 */
	private Semaphore waiter = null;
	private ResultCallback<V> callback = null;

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		ResultCallback<V> callback = null;
		synchronized (this) {
			if (isDone()) {
				return false;
			}
			cancelled = true;
			// A later get therefore throws an ExecutionException wrapping this
			// CancellationException, not the CancellationException itself.
			error = new CancellationException();
			result = null;
			releaseWaiters();
			// The callback is taken out under the lock and posted after the lock is released, so
			// it fires at most once.
			callback = takeCallback();
		}
		notifyCallback(callback);
		return true;
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		Semaphore semaphore = null;
		synchronized (this) {
			if (isDone()) {
				return getResult();
			} else {
				semaphore = getWaitSemaphore();
			}
		}
		// Blocks until finish or cancel releases the semaphore, which wakes every waiter.
		semaphore.acquire();
		return getResult();
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		Semaphore semaphore = null;
		synchronized (this) {
			if (isDone()) {
				return getResult();
			} else {
				semaphore = getWaitSemaphore();
			}
		}
		// Throws TimeoutException if nothing has finished in time.
		if (!semaphore.tryAcquire(timeout, unit)) {
			throw new TimeoutException();
		}
		return getResult();
	}

	private V getResult() throws ExecutionException {
		if (this.error != null) {
			throw new ExecutionException(this.error);
		}
		return this.result;
	}

	@Override
	public boolean isCancelled() {
		synchronized (this) {
			return this.cancelled;
		}
	}

	@Override
	public boolean isDone() {
		synchronized (this) {
			return this.done || this.cancelled;
		}
	}

	@Override
	public Future<V> setCallback(final ResultCallback<V> callback) {
		// Replaces any earlier callback; if the future is already done, the new one is posted
		// right away instead of waiting for finish.
		ResultCallback<V> callbackTrigger = null;
		synchronized (this) {
			this.callback = callback;
			if (isDone()) {
				callbackTrigger = takeCallback();
			}
		}
		notifyCallback(callbackTrigger);
		return this;
	}

	final void complete(final V value) {
		finish(value, null);
	}

	final void fail(final Exception error) {
		finish(null, error);
	}

	private void finish(final V value, final Exception error) {
		ResultCallback<V> callback = null;
		synchronized (this) {
			if (isDone()) {
				return;
			}
			done = true;
			this.result = value;
			this.error = error;
			releaseWaiters();
			callback = takeCallback();
		}
		notifyCallback(callback);
	}

	private ResultCallback<V> takeCallback() {
		ResultCallback<V> callback = this.callback;
		this.callback = null;
		return callback;
	}

	private void notifyCallback(ResultCallback<V> callback) {
		if (callback != null) {
			final Message message = this.handler.obtainMessage(0, Completion.create(this.result, this.error, callback));
			this.handler.sendMessage(message);
		}
	}

	private Semaphore getWaitSemaphore() {
		if (this.waiter == null) {
			this.waiter = new Semaphore(0);
		}
		return this.waiter;
	}

	private void releaseWaiters() {
		if (this.waiter != null) {
			// Releasing MAX_VALUE permits wakes every thread blocked in acquire or tryAcquire at
			// once.
			waiter.release(Integer.MAX_VALUE);
			waiter = null;
		}
	}
}
