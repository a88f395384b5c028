// Stand-in for a library's value wrapper.
package results;

public class Wrapper {

    public Object value;
}
