package com.velbevik.model;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.routing.SKRouteAdvice;
import com.velbevik.time.InstructionType;

/**
 * A step of a metro or walking route that the app computed itself, shown among the map's route advices.
 */
public final class RouteStep extends SKRouteAdvice
{
    public final int id;
    /** Distance to the step (m). */
    public final int distance;
    /** Time to the step (min). */
    public final int minutes;
    /** Instruction of the step. */
    public final String text;
    public final double longitude;
    public final double latitude;
    /** The turn to take at the step. */
    public InstructionType instructionType;

    public RouteStep(int id, int distance, int minutes, String text, double longitude, double latitude)
    {
        this.id = id;
        this.distance = distance;
        this.minutes = minutes;
        this.text = text;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public String getStreetName() {
        return text;
    }

    @Override
    public SKCoordinate getAdvicePosition() {
        return new SKCoordinate(longitude, latitude);
    }

    @Override
    public int getDistanceToAdvice() {
        return distance;
    }
}
