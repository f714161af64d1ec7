/*
 * Checked exception that carries only a message string and adds no fields of its own.
 */
package app.net.response;

public class QueryException extends Exception {

    public QueryException(String msg) {
        super(msg);
    }
}
