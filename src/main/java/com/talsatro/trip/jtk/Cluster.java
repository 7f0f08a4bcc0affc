package com.talsatro.trip.jtk;

/**
    \brief Database cluster.

    Defines a Cluster interface.
    \see com.talsatro.trip.jtk.ClusterImpl
*/
public interface Cluster {


/** \brief Returns the name of the cluster. */
	public abstract String getName();

/** \brief Returns a base object that has the same name as this cluster. */
    public abstract Database getDatabase();

/** \brief Description of a database cluster.
    Get the database names.
 */
    public ClusterSpec enumDatabases();

/**
 \brief Increase the number of databases

 @param databaseName Add this database to the end of the subbase list.
 @exception TRIPException
 */
	abstract public void addDatabase(String databaseName) throws TRIPException;

/**
 \brief Narrow down the databases.

 Does nothing if the database is not part of the cluster.
 @param databaseName The subbase to be removed from the cluster.
 @exception TRIPException
 */
    abstract public void removeDatabase(String databaseName) throws TRIPException;

/**
 \brief Remove base cluster.
 @exception TRIPException
 */
    abstract public void remove() throws TRIPException;
}
