package com.galrovan.models.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of one page of the signed-in user's orders.
 */
public class OrdersPlacedResponse {

    @Expose
    @SerializedName("orders")
    private ArrayList<OrdersPlaced> ordersPlaced;

    public ArrayList<OrdersPlaced> getOrdersPlaced() {
        return ordersPlaced == null ? new ArrayList<OrdersPlaced>() : ordersPlaced;
    }
}
