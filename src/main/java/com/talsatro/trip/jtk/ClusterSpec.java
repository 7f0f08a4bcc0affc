package com.talsatro.trip.jtk;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
  \brief Cluster specification parameter.
  @see com.talsatro.trip.jtk.Cluster
  */

public class ClusterSpec implements Enumeration {

    /**
     * Enumeration cursor shared by every caller of this spec, returned to 0 only by
     * resetEnumeration.
     */
    private int m_nIndex ;
    private String m_strDesc;
    /**
     * Base names as Strings in cluster order. ClusterImpl edits this list directly.
     */
    protected Vector bases;

    /** Constructor. */
    protected ClusterSpec() {

        bases = new Vector();
        m_nIndex = 0;
        m_strDesc = "";
    }

    /** \brief Returns the description of the cluster.
     */
    public String getDescription() {
        return m_strDesc;
    }

    /** \brief Sets the description of the cluster.
     * @param strDesc The new description of the cluster. If the parameter is null, then an empty string is stored in m_strDesc.
     */
    public void setDescription(String strDesc) {
        if(strDesc != null)
            m_strDesc = strDesc;
        else
            m_strDesc = "";
    }

    /** \brief Returns the size of the base list.*/
    public int getBaseCount(){
        return bases.size();
    }

    /** \brief Returns the name of the base number i of the cluster.
     * @param i Position of the base-name in the list.
     */
    public String getBase(int i) {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException outside 0 to getBaseCount()-1.
        return (String)bases.elementAt(i);
    }

    /*!
      Returns true if there are more elements in the list.

      This method is called with nextElement() to return consequent elements.
      The order of the list is the same as when it was created.
      \return Boolean indicating if there are more elements.
      @see com.talsatro.trip.jtk.ClusterSpec#nextElement()
      @see com.talsatro.trip.jtk.ClusterSpec#resetEnumeration()
      @see com.talsatro.trip.jtk.ClusterSpec#getBase(int)
      */

    public boolean hasMoreElements() {
        boolean hme = false;
        // True while the cursor is below the base count. With three bases, index 2 gives true and
        // index 3 gives false.
        if (m_nIndex +1 <= getBaseCount()){
            hme = true;
        }
        return hme;
    }

    /*!
      Returns the next element in the list.
      This class is a simple enumeration over the bases Vector in which each element is
      a String representing the name of the base included in the cluster.
      For method usage information, see the methods hasMoreElements() and resetEnumeration().
      \exception java.util.NoSuchElementException Element does not exist.
      \return Returns the next element in the list as an object, or throws an exception if there are no more elements.
      @see com.talsatro.trip.jtk.ClusterSpec#resetEnumeration()
      @see com.talsatro.trip.jtk.ClusterSpec#hasMoreElements()
      */

    public Object nextElement() throws NoSuchElementException {
        if(this.hasMoreElements()) {
            // Returns the base at the cursor, then advances it.
            return getBase( m_nIndex ++ );
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * \brief Reset list iteration to the first element in the list.
      @see com.talsatro.trip.jtk.ClusterSpec#nextElement()
      @see com.talsatro.trip.jtk.ClusterSpec#hasMoreElements()
      */

    public void resetEnumeration() {
        // The cursor is never reset on its own, so a second pass without this call returns no
        // elements.
        m_nIndex = 0;
    }
}
