// Stand-in for a barcode library's decode result: the text that the code held.
package barcode;

public final class Result {

    public final String payload;

    public Result(String payload) {
        this.payload = payload;
    }
}
