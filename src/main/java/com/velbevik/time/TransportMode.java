package com.velbevik.time;

/**
 * How a route step is travelled. Stored by name in
 * T_INSTRUCTION.t_instruction_mode.
 */
public enum TransportMode {
    WALK,
    METRO
}
