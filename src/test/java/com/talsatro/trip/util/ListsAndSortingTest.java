/*
 * Checks TfxList's positional insert and remove and its head and tail access, the two queue
 * classes, and TfxQuickSort against Arrays.sort. It also covers the edge cases: removing the end
 * nodes and appending afterwards, an index one past the end, empty, sorted, reversed and equal
 * runs, and elements of mixed types.
 */
package com.talsatro.trip.util;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

public class ListsAndSortingTest {
    @Test
    public void listsQueuesAndSortWork() {
        TfxList l = new TfxList();
        l.append("b");
        l.append("d");
        // Inserting at 0 goes before the head. The following insert at 2 on a,b,d gives a,b,c,d.
        l.insert("a", 0);
        l.insert("c", 2);
        assertEquals(4, l.size());
        assertEquals("b", l.remove(1));
        // getHead(false) only peeks and getTail(true) removes, so after removing "b" and "d" the
        // drain sees a, c.
        assertEquals("a", l.getHead(false));
        assertEquals("d", l.getTail(true));
        assertEquals(Arrays.asList("a", "c"), drain(l));
        l.append("p");
        l.append("q");
        // An insert at the index equal to the size appends: p,q become p,q,r.
        l.insert("r", 2);
        assertEquals(Arrays.asList("p", "q", "r"), drain(l));

        TfxQueue q = new TfxQueue();
        q.addBack(1);
        q.addBack(2);
        assertEquals(1, q.peekFront());
        assertEquals(1, q.getFront());
        assertEquals(2, q.getFront());
        // An empty TfxQueue gives null rather than throwing.
        assertNull(q.getFront());

        Queue fq = new Queue();
        fq.addBack("x");
        fq.addBack("y");
        // elements() enumerates front to back without removing anything, so "x" is still at the
        // front afterwards.
        assertEquals(Arrays.asList("x", "y"), Collections.list(fq.elements()));
        assertEquals("x", fq.getFront());
        assertEquals("y", fq.peekFront());

        Integer[] a = {5, 3, 9, 1, 7, 3, 8, 2, 6, 0, 4};
        Integer[] sorted = a.clone();
        Arrays.sort(sorted);
        new TfxQuickSort().sort(a);
        assertArrayEquals(sorted, a);
    }

    @Test
    public void removingEndsKeepsTheLinks() {
        TfxList l = new TfxList();
        l.append("a");
        l.append("b");
        l.append("c");
        // Removing the tail and then appending, and removing the head and then appending, must
        // leave head and tail linked. From a,b,c: remove c gives a,b,d; remove a gives b,d,e;
        // taking the tail leaves b,d.
        assertEquals("c", l.remove(2));
        l.append("d");
        assertEquals("a", l.remove(0));
        l.append("e");
        assertEquals("e", l.getTail(true));
        assertEquals(Arrays.asList("b", "d"), drain(l));
        l.append("f");
        // With one element left, that element is both head and tail.
        assertEquals("f", l.getHead(false));
        assertEquals("f", l.getTail(false));
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void removeOutsideTheListFails() {
        TfxList l = new TfxList();
        l.append("a");
        // An index equal to the size is out of range for remove, though insert accepts it.
        l.remove(1);
    }

    @Test
    public void quickSortHandlesSortedReversedAndEqualRuns() {
        TfxQuickSort qs = new TfxQuickSort();
        // n starts at 0, so an empty array is sorted too.
        for (int n = 0; n <= 40; n++) {
            Integer[][] cases = {new Integer[n], new Integer[n], new Integer[n], new Integer[n]};
            for (int i = 0; i < n; i++) {
                cases[0][i] = i;
                // n - i runs n, n-1, ..., 1, a strictly descending case.
                cases[1][i] = n - i;
                cases[2][i] = 7;
                // i % 5 repeats 0..4, giving many duplicates spread through the array.
                cases[3][i] = i % 5;
            }
            for (Integer[] c : cases) {
                Integer[] sorted = c.clone();
                Arrays.sort(sorted);
                qs.sort(c);
                assertArrayEquals("n=" + n, sorted, c);
            }
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void sortRejectsMixedTypes() {
        // Integer and Long cannot be compared with each other, and sort reports that as
        // IllegalArgumentException.
        new TfxQuickSort().sort(new Object[] {1, 2L});
    }

    /**
     * Takes elements from the head until the list is empty, returning them in order and checking
     * that the size has dropped to 0.
     */
    private static List<Object> drain(TfxList l) {
        List<Object> out = new ArrayList<>();
        while (!l.isEmpty())
            out.add(l.getHead(true));
        assertEquals(0, l.size());
        return out;
    }
}
