/*
 * Holds LogFile entries in a LinkedList, re-sorts the whole list after every insertion, and
 * exposes it through the Queue and Deque methods. Sorting uses natural order, which for File
 * subclasses compares path names. Every insert therefore ends in the same order whichever end it
 * names. Reads and removals at the front give the smallest path, and those at the back give the
 * largest.
 */
package com.cynovio.android.logger.storage;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 로그 파일 관리 큐 (내부적으로 정렬이 적용)
 */
class SortedLogFileQueue extends AbstractQueue implements Deque {
    /**
     * Duplicates are kept, so a path inserted twice appears twice.
     */
    private LinkedList items;

    /**
     * Copies the collection and sorts it. An element that is not Comparable makes Collections.sort
     * throw ClassCastException.
     */
    SortedLogFileQueue(Collection c) {
        items = new LinkedList(c);
        sortItems();
    }

    private void sortItems() {
        Collections.sort(items);
    }

    public boolean offerFirstItem(LogFile e) {
        insertFirst(e);
        return true;
    }

    public boolean offerLastItem(LogFile e) {
        insertLast(e);
        return true;
    }

    @Override
    public boolean offerFirst(Object object) {
        return offerFirstItem((LogFile) object);
    }

    @Override
    public LogFile getFirst() {
        return (LogFile) items.getFirst();
    }

    @Override
    public LogFile removeFirst() {
        // On an empty queue this throws NoSuchElementException, while pollFirst and peekFirst
        // return null.
        return (LogFile) items.removeFirst();
    }

    @Override
    public Iterator descendingIterator() {
        return items.descendingIterator();
    }

    /**
     * The item is added at the front and then sorted, so inserting x/b.tlog into [x/a.tlog] leaves
     * it second.
     */
    public void insertFirst(LogFile object) {
        items.addFirst(object);
        sortItems();
    }

    @Override
    public void addFirst(Object o) {
        insertFirst((LogFile) o);
    }

    @Override
    public boolean offerLast(Object o) {
        return offerLastItem((LogFile) o);
    }

    @Override
    public LogFile peekLast() {
        return (LogFile) items.peekLast();
    }

    @Override
    public LogFile removeLast() {
        return (LogFile) items.removeLast();
    }

    public void insertLast(LogFile object) {
        items.addLast(object);
        sortItems();
    }

    @Override
    public void addLast(Object o) {
        insertLast((LogFile) o);
    }

    @Override
    public LogFile pollLast() {
        return (LogFile) items.pollLast();
    }

    @Override
    public LogFile peekFirst() {
        return (LogFile) items.peekFirst();
    }

    @Override
    public LogFile getLast() {
        return (LogFile) items.getLast();
    }

    @Override
    public boolean removeFirstOccurrence(Object o) {
        return items.removeFirstOccurrence(o);
    }

    @Override
    public LogFile pollFirst() {
        return (LogFile) items.pollFirst();
    }

    @Override
    public boolean removeLastOccurrence(Object o) {
        return items.removeLastOccurrence(o);
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }

    public boolean offerItem(LogFile e) {
        // Each successful offer re-sorts the whole list, costing O(n log n) per insert;
        // FileLogStorage keeps n near 100.
        if (items.offer(e)) {
            sortItems();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public LogFile peek() {
        return (LogFile) items.peek();
    }

    @Override
    public LogFile poll() {
        return (LogFile) items.poll();
    }

    @Override
    public void push(Object o) {
        pushItem((LogFile) o);
    }

    /**
     * The insert is sorted, so pop may not return the item just pushed.
     */
    public void pushItem(LogFile object) {
        insertFirst(object);
    }

    @Override
    public LogFile pop() {
        return removeFirst();
    }

    @Override
    public boolean offer(Object o) {
        return offerItem((LogFile) o);
    }
}
