/*
 * Matches a JSON body whose top-level "merchant" object Gson reads into a MerchantDealsListing;
 * getMerchant is null when that key is missing.
 */
package com.galrovan.models.merchantPage;

import com.google.gson.annotations.Expose;

public class MerchantDealsListingResponse {

    @Expose
    private MerchantDealsListing merchant;

    public MerchantDealsListing getMerchant() {
        return merchant;
    }

    public void setMerchant(MerchantDealsListing merchant) {
        this.merchant = merchant;
    }
}
