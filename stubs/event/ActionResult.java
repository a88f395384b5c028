// Stand-in for a library's result event, posted on the EventBus.
package event;

public class ActionResult {

    public final int code;

    public ActionResult(int code) {
        this.code = code;
    }
}
