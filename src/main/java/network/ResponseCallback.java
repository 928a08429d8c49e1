/*
 * Two outcomes per request, success or error. The success value is typed Object, so each caller
 * casts it to the shape it expects.
 */
package network;

/**
 * Answer of a request to the game's backend (AppUtils.requestServerLogin): the parsed JSON
 * answer, or a message saying why the request failed.
 */
public interface ResponseCallback {

    void onSuccess(Object result);

    void onError(String error);
}
