/*
 * Two collections guarded by the tracker's lock. track adds a request once, and fail moves it from
 * pending into failed along with its error.
 */
package app.task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import errors.ErrorInfo;

// Keeps the launched requests until they fail.
public class Tracker {

    public final List<RequestTask> pending = new ArrayList<>();
    public final Map<RequestTask, ErrorInfo> failed = new LinkedHashMap<>();

    public synchronized void track(RequestTask request) {
        if (!pending.contains(request)) {
            pending.add(request);
        }
    }

    public synchronized void fail(RequestTask request, ErrorInfo error) {
        pending.remove(request);
        // Failing the same request twice replaces its error but keeps its first place in the map's
        // order.
        failed.put(request, error);
    }
}
