/*
 * Declares the data operations a RecyclerView adapter of mall orders must offer: adding one order,
 * replacing or clearing the list, and setting a category.
 */
package com.ixtetro.icontrol;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtetro.mall.entity.FreeActivityItem;
import com.ixtetro.mall.entity.MallOrder;

import java.util.List;

public abstract class MallProductAdapter<T> extends RecyclerView.Adapter {

    abstract void addProduct(MallOrder product);

    abstract void setProducts(List<MallOrder> products);

    abstract void clearData();

    abstract void setCategory(FreeActivityItem category);
}
