/*
 * Holds a cart response, and hands out a new empty CartResponse instead of null when none was
 * given.
 */
package com.galrovan.data;

import com.galrovan.models.cart.CartResponse;

public class CartHolder {
	private final CartResponse cart;

	public CartHolder(CartResponse cart) {
		this.cart = cart;
	}

	public CartResponse getCart() {
		// With a null cart each call builds a new instance, so changes to one are not seen through
		// the next call.
		return null == cart ? new CartResponse() : cart;
	}
}
