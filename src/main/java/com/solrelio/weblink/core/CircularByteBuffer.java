/*
 * Holds bytes in a fixed array used as a ring, with m_readPos and m_writePos chasing each other.
 * While m_flipped is false the readable bytes run from m_readPos to m_writePos; once the writer
 * wraps to index 0 it is flipped, and the readable bytes run from m_readPos to m_capacity and then
 * from 0 to m_writePos. The put methods advance the writer, the get and discard methods advance
 * the reader and clear the flag when it wraps, and peek copies without moving anything.
 */
package com.solrelio.weblink.core;

/**
 * Circular buffer implementation.
 */
public class CircularByteBuffer {

	private byte[] m_data = null;

	private int m_capacity = 0;
	private int m_writePos = 0;
	private int m_readPos = 0;
	/**
	 * True while the writer has wrapped to the front and sits behind the reader, so the writer
	 * must stay below m_readPos.
	 */
	private boolean m_flipped = false;
	
	public CircularByteBuffer(int initialCapacity) {
		m_capacity = initialCapacity;
		m_data = new byte[initialCapacity];
	}
	
	/**
	 * Counts readable bytes for both layouts: with capacity 8, flipped, read at 6 and write at 2,
	 * it gives (8 - 6) + 2 = 4.
	 */
	public int available() {
		if (m_flipped == false) {
			return (m_writePos - m_readPos);
		}
		else {
			return (m_capacity - m_readPos) + m_writePos;
		}
	}
	
	/**
	 * Returns how many bytes were dropped; asking for more than are available empties the buffer
	 * and returns the old available count.
	 */
	public int discardBytesFromStart(int discardCount) {
		int nAvailable = available(); 
		if(nAvailable < discardCount) {
			reset();
			return nAvailable;
		}
		
		int nTotalDiscarded;
		
		if (m_flipped == false) {
			int newReadPos = Math.min(m_writePos, m_readPos + discardCount);
			nTotalDiscarded = newReadPos - m_readPos; 
			m_readPos = newReadPos;
		}
		else {
			if (discardCount <= (m_capacity - m_readPos)) {
				m_readPos += discardCount;
				nTotalDiscarded = discardCount;
			}
			else {
				// The discard crosses the end, so it takes the tail first, then continues from
				// index 0 up to the writer.
				int nDiscarded = m_capacity - m_readPos;
				m_readPos = 0;
				m_flipped = false;
				
				int newReadPos = Math.min(m_writePos, m_readPos + (discardCount - nDiscarded));
				nTotalDiscarded = nDiscarded + newReadPos; 
				m_readPos = newReadPos;
			}
		}	
		return nTotalDiscarded;
	}
	
	public byte get() throws Exception {
		if (m_flipped == false) {
			if (m_readPos < m_writePos) {
				byte val = m_data[m_readPos];
				m_readPos++;
				return val;
			}
			else {
				throw new Exception("Buffer is empty!");
			}
		}
		else {
			// A flipped reader parked at the end wraps to index 0 here and reads only if the
			// writer has written something there.
			if (m_readPos == m_capacity) {
				m_readPos = 0;
				m_flipped = false;
				if (m_writePos > 0) {
					byte val = m_data[m_readPos];
					m_readPos++;
					return val;
				}
			}
			else {
				byte val = m_data[m_readPos];
				m_readPos++;
				return val;
			}
		}
		
		throw new Exception("Buffer is empty!");
	}

	
	public int getCapacity() {
		return m_capacity;
	}
	
	public byte[] getData() {
		return m_data;
	}
	
	public int getReadPos() {
		return m_readPos;
	}
	
	public int getWritePos() {
		return m_writePos;
	}
	
	/**
	 * Matches get(byte[], int, int) but leaves m_readPos and m_flipped untouched; a null dst just
	 * reports how many bytes could be read.
	 */
	public int peek(byte[] dst, int offset, int len) {
		if (m_flipped == false) {
			// read until w > r
			int newReadPos = Math.min(m_writePos, m_readPos + len);			
			int copied = newReadPos - m_readPos;
			if (dst != null) {
				System.arraycopy(m_data, m_readPos, dst, offset, copied);
			}
			
			return copied;
		}
		else {
			// read until capacity
			if (len <= (m_capacity - m_readPos)) {
				if (dst != null) {
					System.arraycopy(m_data, m_readPos, dst, offset, len);
				}
				return len;
			}
			else {
				int nDiscarded = m_capacity - m_readPos;
				if (dst != null) {
					System.arraycopy(m_data, m_readPos, dst, offset, nDiscarded);
				}
				
				int newReadPos = Math.min(m_writePos, len - nDiscarded);
				if (dst != null) {
					System.arraycopy(m_data, 0, dst, offset + nDiscarded, newReadPos);
				}
				
				return nDiscarded + newReadPos;
			}
		}		
	}
	
	/**
	 * Returns false when no slot is free; at the end of the array the writer wraps to 0 and writes
	 * only if the reader has left index 0.
	 */
	public boolean put(byte val) {
		if (m_flipped == false) {
			if (m_writePos < m_capacity) {
				m_data[m_writePos] = val;
				m_writePos++;
				return true;
			}
			else {
				m_writePos = 0;
				m_flipped = true;
				if (m_readPos > 0) {
					m_data[m_writePos] = val;
					m_writePos++;
					return true;
				}
			}
		}
		else {
			if (m_writePos < m_readPos) {
				m_data[m_writePos] = val;
				m_writePos++;
				return true;
			}
		}
		return false;
	}
	
	public int remainingCapacity() {
		// When not flipped this counts only the space up to the end of the array, not the space
		// freed before m_readPos.
		return !m_flipped ? (m_capacity - m_writePos) : (m_readPos - m_writePos);
	}
	
	public void reset() {
		m_writePos = 0;
		m_readPos = 0;
		m_flipped = false;
	}
	
	/**
	 * Growing with data keeps the readable bytes in order by reading them out and rewriting them
	 * from index 0; shrinking with data clears the content.
	 */
	public void resize(int newSize) {
		int nAvailable = available(); 
		
		if(nAvailable > 0) {
			if(newSize > m_capacity) {
				byte[] currentData = new byte[nAvailable];
				get(currentData, 0, nAvailable);
				m_data = new byte[newSize];
				reset();
				put(currentData, 0, nAvailable);				
			}
			else {
				m_capacity = newSize;
				reset();
			}
		}
		else {
			reset();
			// An empty buffer keeps its array unless the new size is larger.
			if (newSize > m_data.length) {
				// Nothing to keep, just grow the storage
				m_data = new byte[newSize];
			}
		}
		m_capacity = newSize;
	}
	
	public int put(byte[] src, int offset, int len) {
		if (m_flipped == false) {
			int used = m_capacity - m_writePos;
			if (len <= used) {
				int copied = len - 0;
				System.arraycopy(src, offset, m_data, m_writePos, copied);
				m_writePos += copied;
				return copied;
			}
			else {
				// Fills up to the end, wraps, then writes no further than m_readPos: with capacity
				// 8, read 3, write 6 and len 5, it copies 2 then 3, ends with write at 3 and
				// returns 5.
				int copied = used;
				System.arraycopy(src, offset, m_data, m_writePos, used);
				m_writePos = 0;
				m_flipped = true;				
				int free = Math.min(m_readPos, len - used);
				System.arraycopy(src, offset + copied, m_data, m_writePos, free - m_writePos);
				copied += free - m_writePos;
				m_writePos += free;
				return copied;
			}
		}
		else {
			// read until w > r
			int freeEnd = Math.min(m_readPos, m_writePos + len);			
			int copied = freeEnd - m_writePos;
			System.arraycopy(src, offset, m_data, m_writePos, copied);
			m_writePos += copied;
			return copied;
		}
	}
	
	public int get(byte[] dst, int offset, int len) {
		if (m_flipped == false) {
			// read until w > r
			int newReadPos = Math.min(m_writePos, m_readPos + len);			
			int copied = newReadPos - m_readPos;
			if (dst != null) {
				System.arraycopy(m_data, m_readPos, dst, offset, copied);
			}
			m_readPos += copied;
			
			return copied;
		}
		else {
			// read until capacity
			if (len <= (m_capacity - m_readPos)) {
				if (dst != null) {
					System.arraycopy(m_data, m_readPos, dst, offset, len);
				}
				m_readPos += len;
				return len;
			}
			else {
				// Reads the tail up to m_capacity, wraps to 0 and unflips, then reads the head up
				// to m_writePos; the return value is the total from both parts.
				int nDiscarded = m_capacity - m_readPos;
				if (dst != null) {
					System.arraycopy(m_data, m_readPos, dst, offset, nDiscarded);
				}
				m_readPos += nDiscarded;
				m_readPos = 0;
				m_flipped = false;
				
				int newReadPos = Math.min(m_writePos, len - nDiscarded);
				if (dst != null) {
					System.arraycopy(m_data, m_readPos, dst, offset + nDiscarded, newReadPos);
				}
				
				int nTotalDiscarded = nDiscarded + newReadPos; 
				m_readPos += newReadPos;
				return nTotalDiscarded;
			}
		}		
	}
}
