package com.elnotra.tv.entity;

import com.ixtetro.tv.entity.ChannelNum;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.tv.entity.TvChannel;

/**
 * A row of the TV guide: a channel, its number at the operator and the programme on now.
 */
public class ChannelForenoticeItem {

    private TvChannel tvChannel;
    private ChannelNum channelNum;
    private Forenotice nowForenotice;

    public TvChannel getTvChannel() {
        return tvChannel;
    }

    public void setTvChannel(TvChannel tvChannel) {
        this.tvChannel = tvChannel;
    }

    public ChannelNum getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(ChannelNum channelNum) {
        this.channelNum = channelNum;
    }

    public Forenotice getNowForenotice() {
        return nowForenotice;
    }

    public void setNowForenotice(Forenotice nowForenotice) {
        this.nowForenotice = nowForenotice;
    }
}
