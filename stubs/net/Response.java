// Stand-in for a network library's response: the id of its request and its body.
package net;

public class Response {

    public final int id;
    public final Object body;

    public Response(int id, Object body) {
        this.id = id;
        this.body = body;
    }
}
