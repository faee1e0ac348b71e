/*
 * Single-method callback that receives a result as a plain Object.
 */
package app.result;

public interface ResultCallback {

    void onResult(Object result);
}
