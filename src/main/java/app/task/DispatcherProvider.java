/*
 * One shared provider. current returns whatever dispatcher the mutable field holds at the moment
 * of the call.
 */
package app.task;

// Hands out the dispatcher in use.
public final class DispatcherProvider {

    public static final DispatcherProvider instance = new DispatcherProvider();

    public Dispatcher dispatcher = new Dispatcher();

    public Dispatcher current() {
        return dispatcher;
    }
}
