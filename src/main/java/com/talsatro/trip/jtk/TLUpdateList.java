package com.talsatro.trip.jtk;

import java.util.ArrayList;

/**
 * List of log updates.
 */

class TLUpdateList {

    ArrayList m_entries = new ArrayList();

    protected TLUpdateList() { }

    // return current log version 
    protected int getVersion()
    {
        // The version is the entry count, so it starts at zero and grows by one per added update.
        return m_entries.size();
    }

    // add new update to the list, return new log version
    protected int addEntry( int nRows, int nOperPos, int nDeltaRows)
    {
        TLUpdateEntry newEntry = new TLUpdateEntry();
        newEntry.m_nDeltaRows = nDeltaRows;
        newEntry.m_nOperPos = nOperPos;
        newEntry.m_nRows = nRows;
        m_entries.add( newEntry);
        return getVersion();
    }

    // get position difference starting at certain log version
    protected int getDiff( int nAtVersion, int nPosition)
    {
        int nResult = 0;
        int nPos = nPosition;
        // A version outside 0..size-1 has no later updates to apply, so the position does not
        // move.
        if(( nAtVersion < 0) || (nAtVersion >= m_entries.size()))
        {
            return 0;
        }
        for( int i = nAtVersion; i < m_entries.size(); i++)
        {
            TLUpdateEntry entry = (TLUpdateEntry)m_entries.get( i);
            // Each applied delta also moves the tracked position, so later entries are compared
            // against the shifted value. Example: position 10 with inserts of 3 rows at 5, then 2
            // rows at 12, gives 5.
            if( nPos < entry.m_nOperPos)
                continue;
            nResult += entry.m_nDeltaRows;
            nPos += entry.m_nDeltaRows;
        }
        return nResult;
    }
}
