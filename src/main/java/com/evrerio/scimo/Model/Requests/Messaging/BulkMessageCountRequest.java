package com.evrerio.scimo.Model.Requests.Messaging;

import com.evrerio.scimo.util.HashingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Only MD5 hashes of the messages are sent, one per message in input order.
 */
public class BulkMessageCountRequest {
    public ArrayList<String> md5s = new ArrayList<>();

    public BulkMessageCountRequest(List<String> messages) {
        for (String message : messages) {
            md5s.add(HashingUtils.toMd5(message));
        }
    }
}
