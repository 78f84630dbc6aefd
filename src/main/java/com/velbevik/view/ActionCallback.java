package com.velbevik.view;

/**
 * ActionCallback.java
 * <p>
 * Callback interface with two validation methods
 */
public interface ActionCallback
{
    boolean validate(String email, String password, String code, boolean isOptional);

    boolean validateSimple(String email, String password, String code);
}
