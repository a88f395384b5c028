// Stand-in for the support library's lifecycle registry: keeps the events it handled, in order.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class u3160gc4_2 {

    public final List<u3158gc4_2> handled = new ArrayList<>();

    public void ㅒgc4(u3158gc4_2 event) {
        handled.add(event);
    }
}
