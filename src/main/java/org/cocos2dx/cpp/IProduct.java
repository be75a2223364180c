package org.cocos2dx.cpp;

/**
 * One in-app product of products.json. index is its 1-based position there, the number that
 * native code knows the product by.
 */
public class IProduct {
    public final int index;
    public final String productId;
    public final String type;
    public final double price;
    public final boolean consumable;

    public IProduct(int index, String productId, String type, double price, boolean consumable) {
        this.index = index;
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.consumable = consumable;
    }
}
