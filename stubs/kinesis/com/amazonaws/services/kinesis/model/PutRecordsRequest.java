/*
 * Stand-in model class for the Kinesis client stand-in: the members that the tracker calls.
 */
package com.amazonaws.services.kinesis.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PutRecordsRequest extends AmazonWebServiceRequest {

    private List<PutRecordsRequestEntry> records = new ArrayList<>();
    private String streamName;

    public PutRecordsRequest withRecords(Collection<PutRecordsRequestEntry> records) {
        this.records = new ArrayList<>(records);
        return this;
    }

    public PutRecordsRequest withStreamName(String streamName) {
        this.streamName = streamName;
        return this;
    }

    public List<PutRecordsRequestEntry> getRecords() {
        return records;
    }

    public String getStreamName() {
        return streamName;
    }
}
