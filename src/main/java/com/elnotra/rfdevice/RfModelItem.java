/*
 * Data holder for a model entry with a name, type, smalltype and drawable, which implements
 * IJsonable. Only smalltype can change after construction. The no-argument constructor leaves name
 * null and all numbers 0, and the three-argument one leaves smalltype at 0.
 */
package com.elnotra.rfdevice;

import com.ixtetro.common.IJsonable;

public class RfModelItem implements IJsonable {
    String name;
    int type;
    int smalltype;
    int drawable;

    public int getDrawable() {
        return drawable;
    }

    public String getName() {
        return name;
    }

    public int getSmalltype() {
        return smalltype;
    }

    public int getType() {
        return type;
    }

    public void setSmalltype(int smalltype) {
        this.smalltype = smalltype;
    }

    public RfModelItem(String name, int type, int drawable) {
        this.name = name;
        this.type = type;
        this.drawable = drawable;
    }

    public RfModelItem() {

    }

    public RfModelItem(String name, int type, int drawable, int smalltype) {
        this.name = name;
        this.type = type;
        this.drawable = drawable;
        this.smalltype = smalltype;
    }
}
