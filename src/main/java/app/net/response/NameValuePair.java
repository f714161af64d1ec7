/*
 * Read-only pair of one name and one value, as produced by iterating QueryParams.
 */
package app.net.response;

public interface NameValuePair {
    public String getName();
    public String getValue();
}
