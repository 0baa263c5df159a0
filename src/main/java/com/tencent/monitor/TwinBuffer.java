/*
 * Double-buffers items so writers can keep adding while a reader drains. add goes to the current
 * write buffer; exportAll and clear first swap which of the two OnlyBuffers is written, then drain
 * or empty the one just retired.
 */
package com.tencent.monitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class TwinBuffer<T> implements Iterable<T> {
	/**
	 * A concurrent queue paired with a counter so its size can be read without walking the queue;
	 * the counter is updated with the queue under the instance lock.
	 */
	public static class OnlyBuffer<T> implements Iterable<T> {
		private volatile ConcurrentLinkedQueue<T> buffer;
		private volatile AtomicInteger bufferSize;

		public OnlyBuffer() {
			buffer = new ConcurrentLinkedQueue<T>();
			bufferSize = new AtomicInteger(0);
		}

		public boolean add(T b) {
			synchronized (this) {
				bufferSize.addAndGet(1);
				return buffer.add(b);
			}
		}

		public void clear() {
			synchronized (this) {
				bufferSize.set(0);
				buffer.clear();
			}
		}

		/**
		 * Copies and then clears under the lock, so an add cannot land between the copy and the
		 * clear and be lost.
		 */
		public ArrayList<T> exportAll() {
			synchronized (this) {
				bufferSize.set(0);
				ArrayList<T> buf = new ArrayList<T>(buffer.size());
				for (T b : buffer) {
					buf.add(b);
				}
				buffer.clear();
				return buf;
			}
		}

		public int getBufferSize() {
			return bufferSize.get();
		}

		@Override
		public Iterator<T> iterator() {
			return buffer.iterator();
		}
	}

	public TwinBuffer() {
		bufferSwapLock = new Object();
		bufferA = new OnlyBuffer<T>();
		bufferB = new OnlyBuffer<T>();
		writeBuffer = bufferA;
		readBuffer = bufferB;
	}

	/**
	 * Returns the write buffer's size including this item.
	 */
	public int add(T b) {
		writeBuffer.add(b);
		return writeBuffer.getBufferSize();
	}

	public void clear() {
		swapBuffers();
		readBuffer.clear();
	}

	public synchronized ArrayList<T> exportAll() {
		swapBuffers();
		return readBuffer.exportAll();
	}

	public int getBufferSize() {
		return writeBuffer.getBufferSize();
	}

	@Override
	public Iterator<T> iterator() {
		return readBuffer.iterator();
	}

	protected void swapBuffers() {
		synchronized (bufferSwapLock) {
			if (writeBuffer == bufferA) {
				// 交换
				writeBuffer = bufferB;
				readBuffer = bufferA;
			} else {
				writeBuffer = bufferA;
				readBuffer = bufferB;
			}
		}
	}

	private volatile Object bufferSwapLock;
	private volatile OnlyBuffer<T> bufferA;
	private volatile OnlyBuffer<T> bufferB;
	private volatile OnlyBuffer<T> writeBuffer;
	private volatile OnlyBuffer<T> readBuffer;
}
