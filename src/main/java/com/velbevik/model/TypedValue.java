package com.velbevik.model;

/**
 * A price of a point of interest in one price category (a ZPOIPRICECATEGORY row): the category's label
 * and the price (0 free, below 0 unknown).
 */
public final class TypedValue
{
    public final int id;
    private double value;
    private String label;

    public TypedValue(int id)
    {
        this.id = id;
    }

    public final double getValue() {
        return value;
    }

    public final void setValue(double value) {
        this.value = value;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
