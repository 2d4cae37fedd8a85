package com.sdk.util.store;

/** One record of a MessageStore: an id with a code and a status. Immutable. */
public final class StoredMessage {
    private final String id;
    private final int code;
    private final int status;

    /**
     * The values are kept as given; a null id is allowed, and MessageStore matches it only to
     * another null id.
     */
    public StoredMessage(String id, int code, int status) {
        this.id = id;
        this.code = code;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "StoredMessage[" + id + ", code=" + code + ", status=" + status + "]";
    }
}
