package com.sdk.util.store;

import java.util.ArrayList;
import java.util.List;

/** An in-memory, thread-safe store of messages, one per id, kept in the order they were put. */
public final class MessageStore {
    private final List<StoredMessage> messages = new ArrayList<StoredMessage>();

    /** Adds the message as the newest one, replacing any earlier message with the same id. */
    public synchronized void put(StoredMessage message) {
        // Removing first and then adding moves a replaced id to the end, the newest place.
        int i = indexOf(message.getId());
        if (i >= 0)
            messages.remove(i);
        messages.add(message);
    }

    /** Sets the status of the message with that id in place; false when there is none. */
    public synchronized boolean update(String id, int status) {
        int i = indexOf(id);
        if (i < 0)
            return false;
        StoredMessage old = messages.get(i);
        // StoredMessage is immutable, so a new one with the old id and code takes the same index
        // and the order is kept.
        messages.set(i, new StoredMessage(old.getId(), old.getCode(), status));
        return true;
    }

    public synchronized void clear() {
        messages.clear();
    }

    /**
     * The messages whose id equals selection (all of them when selection is null), oldest first
     * or newest first, at most limit of them (0 for no limit). The list is a copy.
     */
    public synchronized List<StoredMessage> query(String selection, boolean newestFirst, int limit) {
        List<StoredMessage> out = new ArrayList<StoredMessage>();
        int n = messages.size();
        for (int k = 0; k < n; k++) {
            // The list holds oldest first, so newestFirst walks it from the end.
            StoredMessage m = messages.get(newestFirst ? n - 1 - k : k);
            if (selection != null && !selection.equals(m.getId()))
                continue;
            out.add(m);
            // A limit of 0 or below never stops the loop; limit 2 on a, b, c newest first gives c,
            // b.
            if (limit > 0 && out.size() >= limit)
                break;
        }
        return out;
    }

    private int indexOf(String id) {
        for (int i = 0; i < messages.size(); i++) {
            String other = messages.get(i).getId();
            // A null id matches only a message whose id is null.
            if (id == null ? other == null : id.equals(other))
                return i;
        }
        return -1;
    }
}
