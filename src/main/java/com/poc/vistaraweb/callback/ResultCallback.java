package com.poc.vistaraweb.callback;

/**
 * The interface Result callback.
 */
public interface ResultCallback {
    /**
     * On result.
     *
     * @param data
     *            the data
     */
    void onResult(String data);
}
