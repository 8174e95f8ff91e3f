/*
 * LoopTagStatus that forwards every standard method to a wrapped status, which ExtendedForEachTag
 * sets before handing it out. It adds even and odd helpers computed from the 1-based count.
 */
package com.ralvovio.webapp.taglib;

import jakarta.servlet.jsp.jstl.core.LoopTagStatus;

/**
    this class handle LoopTagStatus
 */
public class ExtendedLoopTagStatus implements LoopTagStatus {

    /**
     * Must be set through setLts before any getter is called; until then every forwarding method
     * would dereference null.
     */
    private LoopTagStatus lts;

    public boolean isOdd() {
        return !isEven();
    }

    public String getOddOrEven() {
        return isEven() ? "even" : "odd";
    }

    @Override
    public Integer getBegin() {
        return lts.getBegin();
    }

    @Override
    public int getCount() {
        return lts.getCount();
    }

    @Override
    public Object getCurrent() {
        return lts.getCurrent();
    }

    @Override
    public Integer getEnd() {
        return lts.getEnd();
    }

    @Override
    public int getIndex() {
        return lts.getIndex();
    }

    @Override
    public Integer getStep() {
        return lts.getStep();
    }

    @Override
    public boolean isFirst() {
        return lts.isFirst();
    }

    @Override
    public boolean isLast() {
        return lts.isLast();
    }

    public boolean isEven() {
        // The count starts at 1, so the first item is odd and the second even. For example, count
        // 3 gives "odd".
        return lts.getCount() % 2 == 0;
    }

    public void setEven(boolean even) {
    }

    LoopTagStatus getLts() {
        return lts;
    }

    void setLts(LoopTagStatus lts) {
        this.lts = lts;
    }
}
