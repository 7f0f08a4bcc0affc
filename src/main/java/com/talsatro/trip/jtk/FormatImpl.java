/*
 * Renders one of a database's print formats on the server and reads the result back line by line.
 * attachFromString or formatLine sets up the SHOW window and runs a SHOW order. order loads the
 * page's lines and hit positions into the fields. getFormattedLine consumes those lines and runs a
 * MORE order for the next page when the current one is used up and m_more is nonzero. Highlight
 * markers and indentation are added to each line on the client, and detach clears all page state.
 */
package com.talsatro.trip.jtk;

/**
 * A print format of a database, rendered by the server into the SHOW window
 * with the SHOW order and read back a page at a time.
 */
class FormatImpl extends TRIPObject implements Format
{
    /**
     * Window height in lines; the width is PAGE_COLUMNS from attachFromString or the caller's
     * column count from formatLine.
     */
    private static final int PAGE_LINES = 20;
    private static final int PAGE_COLUMNS = 80;

    private String m_name;
    private String m_baseName;
    private boolean m_highlight = false;
    private String m_startHL = "";
    private String m_endHL = "";
    /**
     * Nonzero when the server has more rendered output after the current page; order sets it from
     * the window info after every SHOW or MORE.
     */
    private int m_more = 0;
    private int m_indent = 0;
    private String[] m_lines = new String[0];
    /**
     * Number of page lines already returned, which is also the 1-based row of the last line
     * returned; getHitsInLine matches hit rows against it.
     */
    private int m_nextLine = 0;
    private HitInfo[] m_hits = new HitInfo[0];

    protected FormatImpl(Database base, String formatName)
    {
        super(((TRIPObject) base).getSession());
        m_name = formatName;
        m_baseName = base.getName();
    }

    public void free()
    {
        m_lines = new String[0];
        m_hits = new HitInfo[0];
    }

    public String getName()
    {
        return m_name;
    }

    public String getBaseName()
    {
        return m_baseName;
    }

    public String getFormattedLine()
    {
        // When the page is used up but the server has more, the MORE order replaces m_lines and
        // resets m_nextLine, so the check below then sees the new page.
        if (m_nextLine >= m_lines.length && m_more != 0) {
            try {
                order("MOR             ", "");
            } catch (TRIPException e) {
                // The TRIPException is wrapped in an unchecked exception because this method
                // declares none.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        // Reached when the page is exhausted and there is no more output, or when the MORE page
        // came back empty.
        if (m_nextLine >= m_lines.length)
            return null;

        // Rows are 1-based, as HitInfo.row is, so the line read is one below the new counter.
        int row = ++m_nextLine;
        StringBuffer line = new StringBuffer(m_lines[row - 1]);
        if (m_highlight) {
            // Each hit gets its end marker first so that its column still points at the hit's
            // start. Walking backward keeps earlier columns valid when hits come in page order.
            // Example: "abcdef" with a hit at column 3, length 2, and markers "[" and "]" gives
            // "abcd]ef", then "ab[cd]ef".
            for (int i = m_hits.length - 1; i >= 0; i--) {
                HitInfo hit = m_hits[i];
                // Hits on other rows are skipped, as are hits that would run past the end of the
                // line: in a 5-character line, column 3 with length 4 needs 6 characters.
                if (hit.row == row && hit.column - 1 + hit.length <= line.length()) {
                    line.insert(hit.column - 1 + hit.length, m_endHL);
                    line.insert(hit.column - 1, m_startHL);
                }
            }
        }
        // Indenting comes after highlighting, so hit columns count in the unindented text;
        // formatLine with firstColumn 5 gives 4 leading spaces.
        for (int i = 0; i < m_indent; i++)
            line.insert(0, ' ');
        return line.toString();
    }

    public int getMore()
    {
        return m_more;
    }

    public void setMore(int more)
    {
        m_more = more;
    }

    public void attachFromString(String options) throws TRIPException
    {
        // A full-width render starts at column 1, so any indent left by an earlier formatLine is
        // cleared.
        m_indent = 0;
        window(PAGE_COLUMNS);
        order("SHO             ", options);
    }

    public void detach() throws TRIPException
    {
        m_lines = new String[0];
        m_hits = new HitInfo[0];
        m_nextLine = 0;
        // With everything reset, getFormattedLine returns null without sending an order to the
        // server.
        m_more = 0;
    }

    public void formatLine(int firstColumn, int columnCount, String textOptions)
        throws TRIPException
    {
        // A firstColumn of 1 or less gives no indent.
        m_indent = (firstColumn > 1) ? firstColumn - 1 : 0;
        window(columnCount);
        order("SHO             ", textOptions);
    }

    public boolean getHighlight()
    {
        return m_highlight;
    }

    public void setHighlight(boolean highlight)
    {
        m_highlight = highlight;
    }

    public String getStartHighlight()
    {
        return m_startHL;
    }

    public void setStartHighlight(String startHL)
    {
        m_startHL = startHL;
    }

    public String getEndHighlight()
    {
        return m_endHL;
    }

    public void setEndHighlight(String endHL)
    {
        m_endHL = endHL;
    }

    public int getHitsInLine()
    {
        int count = 0;
        // Counts the hits on the line last returned by getFormattedLine; before the first call
        // m_nextLine is 0, so the count is 0.
        for (int i = 0; i < m_hits.length; i++)
            if (m_hits[i].row == m_nextLine)
                count++;
        return count;
    }

    public HitInfo[] getHitArray()
    {
        return m_hits;
    }

    /** Defines the SHOW window that the server renders the format into. */
    private void window(int columns) throws TRIPException
    {
        CallResult cr = m_api.TdbDefineWindow(TRIPapi.SHOW_WINDOW, PAGE_LINES, columns);
        // A set low bit in the return code means success: 1 passes, while 0 or 2 throws.
        if ((returnCode(cr) & 1) != 1)
            throwException(cr, "TdbDefineWindow");
    }

    /** Runs a SHOW or MORE order in this format and loads the page it renders. */
    private void order(String symbol, String options) throws TRIPException
    {
        CallResult cr = m_api.TdbShellSymbol(symbol);
        if ((returnCode(cr) & 1) != 1)
            throwException(cr, "TdbShellSymbol");
        // Parameter 0 is the command text for the symbol, followed by the caller's options; a SHOW
        // also names this format.
        String ccl = (String) cr.getParameter(0) + " " + options;
        if (symbol.startsWith("SHO"))
            ccl = ccl + " FORMAT=" + m_name;

        cr = m_api.TdbExecuteCcl(ccl);
        if ((returnCode(cr) & 1) != 1)
            throwException(cr, "TdbExecuteCcl");

        cr = m_api.TdbGetWindowInfo(TRIPapi.SHOW_WINDOW);
        if ((returnCode(cr) & 1) != 1)
            throwException(cr, "TdbGetWindowInfo");
        String buffer = (String) cr.getParameter(0);
        int rows = ((Integer) cr.getParameter(3)).intValue();
        // From the window info, parameter 0 is the rendered text, 3 the row count and 4 the more
        // flag.
        m_more = ((Integer) cr.getParameter(4)).intValue();
        // The -1 limit keeps trailing empty lines. A row count of 0 gives no lines at all, where
        // splitting an empty buffer would give one empty line.
        m_lines = (rows == 0) ? new String[0] : buffer.split("\n", -1);
        // Reading restarts at the first line of the new page.
        m_nextLine = 0;

        cr = m_api.TdbGetWindowHits(TRIPapi.SHOW_WINDOW);
        if ((returnCode(cr) & 1) != 1)
            throwException(cr, "TdbGetWindowHits");
        // Parameter 0 holds the hit count, followed by three values per hit: hit i reads 1+3i,
        // 2+3i and 3+3i, so the second hit uses 4, 5 and 6.
        int hitCount = ((Integer) cr.getParameter(0)).intValue();
        m_hits = new HitInfo[hitCount];
        for (int i = 0; i < hitCount; i++) {
            m_hits[i] = new HitInfo();
            m_hits[i].row = ((Integer) cr.getParameter(1 + 3 * i)).intValue();
            m_hits[i].column = ((Integer) cr.getParameter(2 + 3 * i)).intValue();
            m_hits[i].length = ((Integer) cr.getParameter(3 + 3 * i)).intValue();
        }
    }
}
