/*
 * Groups three ints with no meaning attached here. Panchang stores them in a SparseArray. The
 * no-argument constructor leaves all three at 0, and the other sets first, second and third in
 * order.
 */
package com.talmelio.calendar.panchang;

public class Triplet {
    private int first;
    private int second;
    private int third;

    public Triplet() {
    }

    public Triplet(int first, int second, int third) {

        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getThird() {
        return third;
    }

    public void setThird(int third) {
        this.third = third;
    }
}
