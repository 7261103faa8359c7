package com.solrelio.mcs.utils;

import java.util.Arrays;

/**
 * Used to calculate rolling average over the last few values within a specified 
 * moving window.
 */
public class RollingAverage
{
    /**
     * Constructor.
     * 
     * @param size
     *            is the size of the window, in number of values.
     */
    public RollingAverage(int size)
    {
        // A size of zero would make the modulo in putValue divide by zero.
        if (size <= 0)
        {
            throw new IllegalArgumentException("RollingAverage: bad size="+size);
        }
        
        m_arr = new long[size];
        
        Arrays.fill(m_arr, 0);
        m_pos = 0;
        m_sum = 0;
        m_count = 0;
    }

    /**
     * Calculates and returns the rolling average of the last (max) N values saved.
     * 
     * @return the rolling average value.
     */
    public synchronized long getAverage()
    {
        if (m_count>0)
        {
            // Divides by the count of stored values until the window fills. For example, size 4
            // with values 2 and 6 gives 8/2 = 4, not 8/4. The division truncates.
            return m_sum / (m_arr.length<=m_count ? m_arr.length : m_count);
        }
        return 0;
    }
    
    /**
     * Adds a new value and updates the rolling average. If the internal storage is full, 
     * this value replaces the oldest value.
     * 
     * @param value is the new value to be added.
     */
    public synchronized void putValue(long value)
    {
        // Dropping the value being overwritten keeps m_sum equal to the sum of m_arr; unwritten
        // slots hold 0, so this stays exact before the window fills.
        m_sum -= m_arr[m_pos];
        m_arr[m_pos] = value;
        m_sum += value;
        m_pos = (m_pos + 1) % m_arr.length;
        ++m_count;
    }
    
    /**
     * Clears all stored data and resets the rolling average to 0.
     */
    public synchronized void reset()
    {
        Arrays.fill(m_arr, 0);
        m_pos = 0;
        m_sum = 0;
        m_count = 0;
    }

    
    private static final String TAG = "RollingAverage";
    
    public final long[] m_arr;
    public int          m_pos;
    public long         m_sum;
    public long         m_count;
}
