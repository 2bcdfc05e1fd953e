/*
 * Base type for units of work that subclasses supply in doWork.
 */
package app.api.internal;

public abstract class Task {

    public abstract void doWork();
}
