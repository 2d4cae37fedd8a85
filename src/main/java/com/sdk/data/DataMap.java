package com.sdk.data;

import java.util.HashMap;

/** A plain map of named values that the SDK's data objects extend. */
public class DataMap<K, V> extends HashMap<K, V> {
    /**
     * Fixed, so serialized maps read back across builds of this class.
     */
    private static final long serialVersionUID = 1L;
}
