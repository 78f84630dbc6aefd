/*
 * Labelled key record whose equality depends only on the integer key field.
 */
package com.velbevik.model;

public final class IdKey
{
    public String label;
    public int key;
    public String hint;
    public int weight;

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof IdKey && this.key == ((IdKey) obj).key;
    }

}
