/*
 * Abstract Runnable base holding a task name plus public running and done flags for subclasses.
 */
package com.velbevik.model;

public abstract class BackgroundTask implements Runnable
{
    public boolean running = true;
    protected String taskName;
    public boolean done;

    public BackgroundTask(String taskName)
    {
        this.taskName = taskName;
    }
}
