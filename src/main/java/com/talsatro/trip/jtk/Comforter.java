package com.talsatro.trip.jtk;

/**
 
 Comforter interface, for reporting status
 and continuing/aborting an ongoing query is implemented
 
*/

public interface Comforter {
    
    // the status is specified with a class, so it is possible to add
    // new statuses without changing the interface
    // the user must use the static variables like
    // SEARCHING, SORTING, WAITING... this way the
    // addition of new constants makes no difference.
    
    public abstract class Status {
        
        /**
         * Status values are compared by this number alone.
         */
        int status;

        /**
         * Package-private, so only this package can define Status values. Status is abstract, so
         * each constant is an anonymous subclass.
         */
        Status( int status ) {
            this.status = status;
        }

        int getStatus() {
            return status;
        }
        
        /**
         * Two constants with the same number are equal even when they are different anonymous
         * subclasses.
         */
        public boolean equals( Object other ) {
            if ( other instanceof Status ) {
                return status == ((Status)other).status;
            }
            else {
                // Non-Status objects fall back to identity comparison.
                return super.equals( other );
            }
        }
    }

    
    /**
     Searching status (Searching the database)
     */
    
    public static final Status SEARCHNING = new Status(1) {};
    
    /**
     Sorting status
     */
    
    public static final Status SORTING = new Status(2) {};
    
    /**
     Waiting status (waiting for data over communication line)
     */
    
    public static final Status WAITING = new Status(3) {};
    
    /**
     Get the interval in which the method reportStatusAndContinue() is called (ms)
     @return interval in milliseconds
     */
    
    int getInterval();
    
    /**
     Report a status change
     @param status The current status.
     @return boolean; true if the query should be continued; false if it should be aborted.
     */
    
    boolean reportStatusAndContinue( Status status );

}
