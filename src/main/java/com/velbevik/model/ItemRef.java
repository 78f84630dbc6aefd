/*
 * ArticleItem subclass whose instances compare equal when their id fields match.
 */
package com.velbevik.model;

public final class ItemRef extends ArticleItem
{

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ItemRef && this.id == ((ItemRef)obj).id;
    }

}
