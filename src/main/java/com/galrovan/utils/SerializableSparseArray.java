package com.galrovan.utils;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Adds Serializable to SparseArray. SparseArray itself is not Serializable, so the entries are
 * written and read by the hooks below.
 */
public class SerializableSparseArray <E> extends SparseArray<E> implements Serializable
{
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        out.writeInt(size());
        for (int i = 0; i < size(); i++)
        {
            out.writeInt(keyAt(i));
            out.writeObject(valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        int size = in.readInt();
        for (int i = 0; i < size; i++)
        {
            put(in.readInt(), (E) in.readObject());
        }
    }
}
