package com.galrovan.utils;

import android.util.SparseArray;

import java.io.Serializable;

/**
 * Adds Serializable to SparseArray. It declares no fields or serialization hooks of its own.
 */
public class SerializableSparseArray <E> extends SparseArray<E> implements Serializable
{
}
