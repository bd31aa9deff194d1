package com.ixtetro.tv.entity;

import java.util.List;

/**
 * The channel numbers of an operator; reset_provider is set when the server maps the operator to
 * another one.
 */
public class ProviderNumsResult {

    private List<ChannelNum> nums;
    private EpgProvider2 reset_provider;

    public List<ChannelNum> getNums() {
        return nums;
    }

    public void setNums(List<ChannelNum> nums) {
        this.nums = nums;
    }

    public EpgProvider2 getReset_provider() {
        return reset_provider;
    }

    public void setReset_provider(EpgProvider2 reset_provider) {
        this.reset_provider = reset_provider;
    }
}
