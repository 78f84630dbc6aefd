/*
 * Declares a single reset operation; each implementer decides what resetting clears.
 */
package com.velbevik.view.fragment.flight;

public interface Resettable {
    void reset();
}
