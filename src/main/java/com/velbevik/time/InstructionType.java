package com.velbevik.time;

/**
 * The turn of a route step. Stored by name in T_INSTRUCTION.instruction.
 */
public enum InstructionType {
    HEAD,
    CONTINUE,
    RIGHT,
    LEFT,
    SLIGHT_LEFT,
    SLIGHT_RIGHT,
    /** Entering a metro station */
    ENTER,
    /** Leaving a metro station */
    EXIT,
    /** Metro stop on the way */
    STOP,
    TAKEMETRO,
    /** Changing metro line */
    TRANSIT
}
