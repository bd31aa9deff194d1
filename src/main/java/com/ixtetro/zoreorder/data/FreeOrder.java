package com.ixtetro.zoreorder.data;

import java.util.Date;

/**
 * The answer to the free (zero price) order check, cached with the time it was loaded. errcode
 * is the result code of the check; 0 means the user may get a free order of product_type.
 */
public class FreeOrder {

    private int errcode;
    private long product_type;
    private Date updateDate;
    private String zeroGoodsData;

    public boolean isFreeSupport() {
        return errcode == 0;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public long getProduct_type() {
        return product_type;
    }

    public void setProduct_type(long product_type) {
        this.product_type = product_type;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getZeroGoodsData() {
        return zeroGoodsData;
    }

    public void setZeroGoodsData(String zeroGoodsData) {
        this.zeroGoodsData = zeroGoodsData;
    }
}
