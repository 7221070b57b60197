/*
 * Wraps one int given at construction, and getValue reads it back.
 */
package com.galrovan.data;

public class ValueHolder {

	int value;

	public ValueHolder(int val) {
		value = val;
	}

	public int getValue() {
		return value;
	}

}
