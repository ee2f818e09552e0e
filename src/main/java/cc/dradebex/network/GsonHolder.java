/*
 * Holds the one Gson instance that every parse and serialization in this code shares.
 */
package cc.dradebex.network;

import com.google.gson.Gson;

public class GsonHolder {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
