package com.velbevik.routing;

import com.skobbler.ngx.routing.SKRouteAdvice;
import com.velbevik.time.InstructionType;

/**
 * A route advice of the app's own routing (street and metro steps), shown among the map
 * renderer's advices: it carries its turn instead of leaving it to be guessed from the bearings.
 */
public class CustomRouteAdvice extends SKRouteAdvice {

    public InstructionType instructionType;
}
