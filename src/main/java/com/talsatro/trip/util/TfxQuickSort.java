/*
 * Sorts an Object array in place, in ascending order. It runs a median-of-three quicksort that
 * leaves ranges of five or fewer elements unsorted, then finishes with one insertion sort over the
 * whole array. Elements must all be one class among Date and the boxed numeric and Character
 * types, or compareTo throws.
 */
package com.talsatro.trip.util;

import java.util.Date;

/****                                                        ****
 ****        Useful class for list container derivants       ****
 ****                                                        ****/
 
public class TfxQuickSort
{
    private void quickSort( Object[] a, int l, int r ) {
        final int M = 4;
        // Only ranges with more than five elements (r-l > 4) are partitioned; shorter ones are
        // left for the final insertion sort.
        if ((r-l)>M) {
            int i = (r+l)/2;

            if ( compareTo( a[l], a[i] ) > 0) // Tri-Median Methode!
                swap(a,l,i);

            if ( compareTo( a[l], a[r] ) > 0)
                swap(a,l,r);

            if ( compareTo( a[i], a[r] ) > 0)
                swap(a,i,r);

            // After the median-of-three steps, a[l] <= pivot <= a[r]. Parking the pivot at r-1
            // lets a[l] and the pivot stop the two inner scans, so they need no bounds checks.
            int j = r-1;
            swap(a,i,j);
            i = l;
            Object v = a[j];

            for(;;)
            {
                 while ( compareTo( a[++i] , v) < 0);
                 while ( compareTo( a[--j] , v ) > 0);
                 if ( j < i )
                       break;
                 swap( a, i, j );
            }
            // Puts the pivot back at index i, its final position, so the recursive calls can skip
            // it.
            swap( a, i, r-1 );
            quickSort( a, l, j );
            quickSort( a, i+1, r );
        }
    }

    private void swap( Object[] a, int i, int j ) {
		Object T = a[i];
		a[i] = a[j];
		a[j] = T;
    }

    private void insertionSort( Object[] a, int lo0, int hi0) {
		for (int i = lo0+1; i <= hi0; i++) {
			Object v = a[i];
			int j = i;
			while ((j > lo0) && ( compareTo( a[j-1], v ) > 0 )) {
				a[j] = a[j-1];
				j--;
			}
			a[j] = v;
		}
    }

    public void sort( Object[] a )
    {
        int l = 0;
        int r = a.length-1;
        quickSort(a, l, r);
        // The quicksort leaves each element only a few slots from its place, so this pass is
        // cheap. An empty array gives r = -1, and neither pass does anything.
        insertionSort( a, l, r );
    }
    
	/**
	 * Both arguments must have the same class name. For example, an Integer compared with a Long
	 * throws, even when their values are equal.
	 */
	protected int compareTo( Object o1, Object o2 ) throws IllegalArgumentException
	{
	    String strName = o1.getClass().getName();
	    if (!strName.equalsIgnoreCase(o2.getClass().getName()))
            throw new IllegalArgumentException("Sorted items must be of same type");

        if (strName.equalsIgnoreCase("java.util.Date"))
            return ((Date) o1).compareTo((Date) o2);
	    else
		if (strName.equalsIgnoreCase("java.lang.Integer"))
            return ((Integer) o1).compareTo((Integer) o2);
	    else
		if (strName.equalsIgnoreCase("java.lang.Long"))
            return ((Long) o1).compareTo((Long) o2);
        else
        if (strName.equalsIgnoreCase("java.lang.Float"))
            return ((Float) o1).compareTo((Float) o2);
        else
        if (strName.equalsIgnoreCase("java.lang.Byte"))
            return ((Byte) o1).compareTo((Byte) o2);
        else
        if (strName.equalsIgnoreCase("java.lang.Character"))
            return ((Character) o1).compareTo((Character) o2);
        else
        if (strName.equalsIgnoreCase("java.lang.Double"))
            return ((Double) o1).compareTo((Double) o2);
        else
        	throw new IllegalArgumentException("Unsupported object type");
	}
}
