/*
 * Stand-in for the Kinesis client, which no package registry here serves. It signs nothing and
 * asks Cognito for nothing: putRecords keeps each record in an in-memory stream per stream name,
 * in order, prints it, and answers one result entry per record. An entry with no partition key or
 * no data gets an error code and message and is not kept.
 */
package com.amazonaws.services.kinesis;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.amazonaws.services.kinesis.model.PutRecordsResultEntry;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonKinesisClient {

    private static final Map<String, List<byte[]>> STREAMS = new HashMap<>();

    private Region region;

    public AmazonKinesisClient(AWSCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public PutRecordsResult putRecords(PutRecordsRequest request) {
        List<PutRecordsResultEntry> results = new ArrayList<>();
        synchronized (STREAMS) {
            List<byte[]> stream = STREAMS.computeIfAbsent(request.getStreamName(), name -> new ArrayList<>());
            for (PutRecordsRequestEntry entry : request.getRecords()) {
                ByteBuffer data = entry.getData();
                String partitionKey = entry.getPartitionKey();
                if (partitionKey == null || partitionKey.isEmpty() || data == null || !data.hasRemaining()) {
                    results.add(new PutRecordsResultEntry()
                            .withErrorCode("InvalidArgumentException")
                            .withErrorMessage("A record needs a partition key and data."));
                    continue;
                }
                byte[] bytes = new byte[data.remaining()];
                data.duplicate().get(bytes);
                stream.add(bytes);
                System.out.println("[kinesis " + request.getStreamName() + " @" + region.getName() + "] "
                        + partitionKey + ": " + new String(bytes, StandardCharsets.UTF_8));
                results.add(new PutRecordsResultEntry());
            }
        }
        return new PutRecordsResult().withRecords(results);
    }

    /**
     * The records kept in a stream so far, in order.
     */
    public static List<byte[]> getStream(String streamName) {
        synchronized (STREAMS) {
            return new ArrayList<>(STREAMS.getOrDefault(streamName, new ArrayList<>()));
        }
    }
}
