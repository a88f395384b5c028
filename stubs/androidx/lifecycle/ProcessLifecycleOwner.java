// Stand-in for the support library's process lifecycle dispatcher: resumed and started counters,
// whether pause and stop were sent, and the registry.
package androidx.lifecycle;

public class ProcessLifecycleOwner {

    public int resumedCounter;
    public int startedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
