package com.galrovan.data;

/**
 * Has no fields or methods; it carries no data of its own.
 */
public class Marker {
}
