package com.elnotra.tv.entity;

import com.ixtetro.tv.entity.ChannelNum;

import java.util.Comparator;

/**
 * Sorts channels by their number at the operator, lowest first.
 */
public class ChannelNumComparator implements Comparator<ChannelNum> {

    @Override
    public int compare(ChannelNum lhs, ChannelNum rhs) {
        return lhs.getNum() < rhs.getNum() ? -1 : (lhs.getNum() == rhs.getNum() ? 0 : 1);
    }
}
