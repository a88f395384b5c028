// Stand-in for a network library's response cache: responses by request id.
package net;

import java.util.HashMap;
import java.util.Map;

public class ResponseCache {

    public final Map<Integer, Response> responses = new HashMap<>();

    public void store(Response response) {
        responses.put(response.id, response);
    }
}
