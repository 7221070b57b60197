package com.galrovan.data;

/**
 * Posted when the shipping address is changed or a new one saved; the cart screen loads the cart
 * again. It carries no data of its own.
 */
public class AddressChangedEvent {
}
