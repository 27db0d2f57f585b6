package com.ralrelix.internal.persistance;

public interface PersistenceStore2 {
    <T> T load(String key, Class<T> type);

    void save(String key, Object value);
}
