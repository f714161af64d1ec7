/*
 * Parses delimited key-value text into an insertion-ordered multimap, where each key keeps every
 * value seen for it in arrival order. All three parse methods funnel into parseDelimited, which
 * splits entries, trims keys, optionally strips quotes and decodes, then stores through addValue.
 * getFirst reads the earliest value back, and iteration yields one name-value pair per stored
 * value, keys in insertion order.
 */
package app.net.response;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class QueryParams extends LinkedHashMap<String, List<String>> implements Iterable<NameValuePair> {
    /**
     * Pluggable transform applied to both the key and the value of any entry that has a value.
     */
    public interface Decoder {
        public String decode(String s);
    }

    private static final Decoder URI_DECODE = new Decoder() {
        @Override
        public String decode(String s) {
            return Uri.decode(s);
        }
    };

    private static final Decoder URL_DECODE = new Decoder() {
        @Override
        public String decode(String s) {
            return URLDecoder.decode(s);
        }
    };

    /**
     * Parses entries delimited by one string and key-values by another string.
     *
     * @param line               The line to parse
     * @param keyValuesDelimeter The delimeter separating entries
     * @param keyValueDelimeter  The delimeter separating the key and values of an entry
     * @param trimQuotes         Whether to remove leading and trailing quotes from the value
     * @param decoder            Optional decoder to decode key-values with
     * @return The parsed set of query parameters
     */
    public static QueryParams parseDelimited(String line, String keyValuesDelimeter, String keyValueDelimeter, boolean trimQuotes, Decoder decoder) {
        QueryParams query = new QueryParams();
        // Null input yields an empty map rather than throwing.
        if (line == null)
            return query;

        // Both delimiters go to String.split, so they are regular expressions; trailing empty
        // entries are dropped, so "a=b;;" gives one entry.
        String[] pairs = line.split(keyValuesDelimeter);
        for (String pair : pairs) {
            // Limit 2 splits only at the first delimiter, so "x=y=z" gives key x and value "y=z".
            String[] keyValue = pair.split(keyValueDelimeter, 2);
            // Only the key is trimmed, so " a = b" gives key "a" and value " b"; blank keys, such
            // as the empty piece between doubled delimiters, are skipped.
            String key = keyValue[0].trim();
            if (TextUtils.isEmpty(key))
                continue;
            // An entry with no delimiter keeps a null value, which is still stored, so "f" adds
            // null under f.
            String value = null;
            if (keyValue.length > 1)
                value = keyValue[1];
            // Quotes come off only when both ends are quotes and the length exceeds one, so
            // "\"b\"" becomes b while a lone quote is kept.
            if (value != null && trimQuotes &&
                    value.length() > 1 && value.endsWith("\"") && value.startsWith("\"")) {
                // trim the quote
                value = value.substring(1, value.length() - 1);
            }
            // Decoding runs only when a value exists, so a key without a value is stored
            // undecoded.
            if (value != null && decoder != null) {
                key = decoder.decode(key);
                value = decoder.decode(value);
            }
            // Repeated keys append rather than replace, e.g. parse("a=1;c=2;a=3") gives a→[1, 3]
            // and c→[2].
            query.addValue(key, value);
        }

        return query;
    }

    public static QueryParams parseKeyValues(String line, String keyValuesDelimeter, boolean trimQuotes, Decoder decoder) {
        return parseDelimited(line, keyValuesDelimeter, "=", trimQuotes, decoder);
    }

    // example: a=b;c=d
    public static QueryParams parse(String line) {
        // Semicolon-separated entries, surrounding quotes stripped, no decoding.
        return parseKeyValues(line, ";", true, null);
    }

    public void addValue(String key, String value) {
        List<String> values = getOrCreateList(key);
        values.add(value);
    }

    /**
     * Stores an empty list on first access, so calling this alone leaves the key present with no
     * values.
     */
    public List<String> getOrCreateList(String key) {
        List<String> ret = get(key);
        if (ret == null) {
            ret = newList();
            put(key, ret);
        }
        return ret;
    }

    public String getFirst(String key) {
        List<String> ret = get(key);
        // Returns null for a missing key or an empty list; a stored null first value also returns
        // null, so a null result does not tell these cases apart.
        if (ret == null || ret.size() == 0)
            return null;
        return ret.get(0);
    }

    public List<String> newList() {
        return new ArrayList<>();
    }

    /**
     * Replaces any existing values for the name with a one-element list.
     */
    public void putSingle(String name, String value) {
        List<String> values = newList();
        values.add(value);
        put(name, values);
    }

    @Override
    public Iterator<NameValuePair> iterator() {
        // Builds a snapshot list of pairs, so changes to the map after this call are not seen by
        // the returned iterator; keys with empty lists contribute nothing.
        ArrayList<NameValuePair> ret = new ArrayList<>();
        for (String name : keySet()) {
            for (String value : get(name)) {
                ret.add(new NameValuePair() {
                    @Override
                    public String getName() {
                        return name;
                    }

                    @Override
                    public String getValue() {
                        return value;
                    }
                });
            }
        }
        return ret.iterator();
    }
}
