// Stand-in for a network library's request holder: the ids of the requests in flight and the owner
// whose cache takes their responses.
package net;

import java.util.ArrayList;
import java.util.List;

public class RequestHolder {

    public static final class Owner {
        public ResponseCache cache = new ResponseCache();
    }

    public final Owner owner = new Owner();
    public final List<Integer> requests = new ArrayList<>();
}
