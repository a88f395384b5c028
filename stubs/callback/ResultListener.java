// Stand-in for the support library's result callback: keeps the value delivered.
package callback;

public class ResultListener {

    public Object result;

    public void onResult(Object value) {
        result = value;
    }
}
