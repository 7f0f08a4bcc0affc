package com.talsatro.trip.jtk;

/**
 * Update list entry.
 */

class TLUpdateEntry {
    /**
     * TLUpdateList.getDiff shifts positions at or after m_nOperPos by m_nDeltaRows.
     */
    protected int m_nOperPos;			// position of insert
    protected int m_nDeltaRows;			// insert length
    protected int m_nRows;				// resulting number of rows
}
