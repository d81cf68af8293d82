/*
 * Carries an id with a total count and an error count, which are given to the constructor in that
 * order; no success count is included.
 */
package com.bradalor.inspiration.model.event;

public class PhotoProgress {
    public long id;
    public int totalCount;
    public int errorCount;

    public PhotoProgress(long id, int totalCount, int errorCount) {
        this.id = id;
        this.totalCount = totalCount;
        this.errorCount = errorCount;
    }
}
