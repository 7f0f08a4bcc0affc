package com.talsatro.trip.jtk;

/**
 *  \brief Base Cluster.
 * 
 *  The ClusterImpl object defines a base cluster, its related bases and the cluster description. The objects
 * of this class can be referred to and modified through the Cluster interface.
 * @see com.talsatro.trip.jtk.Cluster
 */
class ClusterImpl extends TRIPObject implements Cluster {

    private String m_strName;
    private ClusterSpec m_clusterspec;
    private String m_strDbDef;
    /**
     * Decides whether every change goes through CCL commands (createRTC) or through
     * TdbPutDbCluster (createPCL).
     */
    private boolean m_bIsRuntime;

    /**
     * Rebuilds the whole runtime cluster from the current base list each time. Cluster "C" with
     * bases A and B gives "C=A,B", and with no bases just "C".
     */
    private void createRTC() throws TRIPException {
        
        StringBuffer buffer = new StringBuffer(m_strName);
        for (int i=0; i < m_clusterspec.bases.size(); ++i) {
            if (i > 0) {
                buffer.append(",");
            } else {
                buffer.append("=");
            }
            buffer.append((String) m_clusterspec.bases.get(i));
        }
        m_strDbDef = buffer.toString();

        // Get BAS symbol
        String strSymbol = "BAS             ";
        // The command word is resolved as a shell symbol, and the padded name is passed unchanged.
        CallResult cr = m_api.TdbShellSymbol(strSymbol);
        if ((returnCode(cr) & 1) != 1)   {
            throwException(cr,"ClusterImpl.createRTC");
        }
        
        // Parameter 0 holds the resolved command text, which is followed by a space and the
        // definition.
        strSymbol = (String) cr.getParameter(0);
        
        String strConfig = strSymbol + " " + m_strDbDef;
        
        cr = m_api.TdbExecuteCcl(strConfig);
        if ((returnCode(cr) & 1) != 1)   {
            throwException(cr,"ClusterImpl.createRTC");
        }

        strSymbol = "DEL             ";
        cr = m_api.TdbShellSymbol(strSymbol);
        // This step runs only when the symbol resolves, and its result is ignored. A failure here
        // does not throw or undo the cluster.
        if ((returnCode(cr) & 1) == 1)   {
            strSymbol = (String) cr.getParameter(0) + " " + "S=0";
            cr = m_api.TdbExecuteCcl(strSymbol);
            // we don't care if this one fails ...
        }
        
    }

    private void createPCL() throws TRIPException {
 
        // The whole spec is written, including the description and every base.
        CallResult cr = m_api.TdbPutDbCluster(m_clusterspec);
        if ((returnCode(cr) & 1) != 1)   {
            throwException(cr,"ClusterImpl.createPCL");
        }        
    }

    /**
     * Create a ClusterImpl cluster object for a new or existing base cluster.
     * @param s The session to which the cluster belongs.
     * @param strName The cluster name, without the cluster path.
     * @param strBases Related bases as comma-separated list or an empty string.
     * @param bRuntime True for a runtime cluster, false for a persistent cluster.
     * @throws TRIPException
     */
    protected ClusterImpl(Session s, String strName, String strBases, boolean bRuntime) throws TRIPException {

        super(s);
        m_strName = strName;
        m_bIsRuntime = bRuntime;
        // A runtime cluster starts from an empty spec. A persistent one loads the stored spec, so
        // listed bases are appended to it.
        int pos=0, start=0;
        if(bRuntime){

            m_clusterspec = new ClusterSpec();
        }
        else {
            
            CallResult cr = m_api.TdbGetDbCluster(m_strName);
            if ((returnCode(cr) & 1) != 1){
                throwException(cr,"ClusterImpl constructor");
            }
            
            m_clusterspec = (ClusterSpec)cr.getParameter(0);
        }
        
        
        // strBases must not be null; pass "" for none. Names are trimmed and empties dropped, so
        // "A, ,B," gives A and B. Duplicates are kept here.
        while ((pos = strBases.indexOf(',', start)) >= 0){
            String db = strBases.substring(start, pos).trim();
            if (db.length() > 0)
                m_clusterspec.bases.add(db);
            start = pos+1;
        }
        
        if (start < strBases.length()) {
            String db = strBases.substring(start).trim();
            if (db.length() > 0) {
                m_clusterspec.bases.add(db);
            }
        }
        
        // The cluster is written even when no bases were given.
        if(bRuntime){

            createRTC();
        }
        else {

            createPCL();
        }
        
    }

    /**
     * Construct a cluster object for an existing runtime base cluster.
     * @param s The session to which the cluster belongs.
     * @param strName Cluster name without the cluster path.
     * @exception TRIPException
     */

    protected ClusterImpl(Session s, String strName) throws TRIPException {
    
        // Only loads the existing spec and creates nothing. Later changes go through createRTC
        // because m_bIsRuntime is true.
        super(s);

        m_strName = strName;
        m_bIsRuntime = true;

        // Get base cluster info and store it in m_clusterspec
        CallResult cr = m_api.TdbGetDbCluster(m_strName);
        if ((returnCode(cr) & 1) != 1)   {
            throwException(cr,"ClusterImpl constructor");
        }

        m_clusterspec = (ClusterSpec)cr.getParameter(0);
    }

	/** \brief Returns the name of the cluster. */
	public String getName()
    {
		return m_strName;
    }

	/** \brief Returns a base object that has the same name as this cluster. */
	public Database getDatabase() {
		return new DatabaseImpl(getSession(), getName(), true);
	}

    /**
     *  \brief Get the database names.
     *
     *  Returns the cluster specification holding the names of the cluster's databases.
     */
    public ClusterSpec enumDatabases(){

        return m_clusterspec;
    }

    /**
     *  \brief Increase the number of databases
     *
     *  @param databaseName Add this database to the end of the subbase list.
     */
	public void addDatabase(String databaseName) throws TRIPException {

        // Duplicate names are found case-insensitively, and an existing name returns without
        // writing anything.
        for (int i=0; i < m_clusterspec.bases.size(); ++i) {
            
            String dbname = (String) m_clusterspec.bases.get(i);
            if(dbname.compareToIgnoreCase(databaseName) == 0)
                return;
        }
        
        m_clusterspec.bases.add(databaseName);
        
        if(m_bIsRuntime){
            
            createRTC();
        }
        else{
            
            createPCL();
        }
            
    }

    /**
     *  \brief Narrow down the databases.
     *
     *  Does nothing if the database is not part of the cluster.
     *  @param databaseName The subbase to be removed from the cluster.
     */
    public void removeDatabase(String databaseName) throws TRIPException {
        
        boolean bRemoved = false;
        int i;
        // Only the first case-insensitive match is removed. Nothing is written when no name
        // matches.
        for ( i=0; i < m_clusterspec.bases.size(); ++i) {
            
            String dbname = (String) m_clusterspec.bases.get(i);
            if(dbname.compareToIgnoreCase(databaseName) == 0){
                m_clusterspec.bases.remove(i);
                bRemoved = true;
                break;
            }
        }

        if(bRemoved){
            
            if(m_bIsRuntime)
                createRTC();
            else
                createPCL();
        }
    }

    /**
     *  @brief Remove base cluster.
     */
    public void remove() throws TRIPException {

        // A runtime cluster is dropped by the resolved command run through the session. Failure
        // reports the session's last message.
        if(m_bIsRuntime){

            // Get CLO symbol
            String strSymbol = "CLO             ";
            CallResult cr = m_api.TdbShellSymbol(strSymbol);
            if ((cr.getReturnCode() & 1) == 0){
                throwException(cr,"TdbShellSymbol");
            }
            else{
                strSymbol = cr.getParameter(0).toString();
                }

            String strConfig = strSymbol + " " + m_strName;

            int ret = getSession().cclOrder(strConfig);
            if ( ( ret & 1 ) == 0)   {
                throwException(ret,getSession().getLastReturnMessage(),"runtime cluster removal");
            }
        }
        else{

            // The get must succeed before the delete runs, and the delete itself names no cluster.
            CallResult cr = m_api.TdbGetDbCluster(m_strName);
            if ((returnCode(cr) & 1) != 1)   {
                throwException(cr,"TdbGetDbCluster");
            }

            cr = m_api.TdbDeleteDbCluster();
            if ((returnCode(cr) & 1) != 1)   {
                throwException(cr,"TdbDeleteDbCluster");
            }
        }
    }
}
