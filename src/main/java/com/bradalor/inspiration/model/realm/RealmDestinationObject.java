package com.bradalor.inspiration.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One entry of the search history. Entries are keyed by name, since a typed search is stored
 * with the typed text as name and no destination id.
 */
public class RealmDestinationObject extends RealmObject {

    private long id;
    @PrimaryKey
    private String name;
    /**
     * When the entry was last picked, in milliseconds; the history lists newest first by it.
     */
    private long updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
