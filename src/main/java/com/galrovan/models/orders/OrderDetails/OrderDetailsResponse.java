package com.galrovan.models.orders.OrderDetails;

import com.google.gson.annotations.Expose;

/**
 * Gson model of a single order's reply.
 */
public class OrderDetailsResponse {

    @Expose
    private OrderDetails order;

    /**
     * An absent order reads as an empty OrderDetails.
     */
    public OrderDetails getOrder() {
        return order == null ? new OrderDetails() : order;
    }
}
