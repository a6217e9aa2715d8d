/*
 * Public text fields for one plan: store product id, id, sticker count and price.
 */
package com.evrerio.wishbone.entity;

public class Plans {

    public  String android_product_id;
    public  String id;
    public  String number_of_stickers;
    public  String price;
}
