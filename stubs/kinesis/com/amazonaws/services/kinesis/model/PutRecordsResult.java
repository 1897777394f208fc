/*
 * Stand-in model class for the Kinesis client stand-in: the members that the tracker calls.
 */
package com.amazonaws.services.kinesis.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PutRecordsResult {

    private List<PutRecordsResultEntry> records = new ArrayList<>();

    public PutRecordsResult withRecords(Collection<PutRecordsResultEntry> records) {
        this.records = new ArrayList<>(records);
        return this;
    }

    public List<PutRecordsResultEntry> getRecords() {
        return records;
    }
}
