/*
 * A deal within an order: it adds to BaseDeal whether feedback can be left, read from the JSON key
 * can_add_feedback.
 */
package com.galrovan.models.orders;

import com.galrovan.models.deals.BaseDeal;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderDeal extends BaseDeal{

    @Expose @SerializedName("can_add_feedback") private boolean canAddFeedback;

    private String orderLineItemId;

    public boolean canAddFeedback() {
        return canAddFeedback;
    }

    public void setCanAddFeedback(boolean canAddFeedback) {
        this.canAddFeedback = canAddFeedback;
    }

    public String getOrderLineItemId() {
        return orderLineItemId;
    }

    public void setOrderLineItemId(String orderLineItemId) {
        this.orderLineItemId = orderLineItemId;
    }
}
