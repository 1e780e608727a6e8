package EvviRel;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The {@code ReadDataRequestCollection} type represents a class to collect {@code ReadDataRequest} objects to read data from the PLC
 **/
public class ReadDataRequestCollection {

    /**
     * The default constructor turns optimize mode on, so requests are merged into larger blocks
     * unless the caller opts out.
     */
    public ReadDataRequestCollection() {
        this.optimizeMode = true;
    }

    public ReadDataRequestCollection(boolean optimizeMode) {
        this.optimizeMode = optimizeMode;
    }

    /**
     * Requests - key is a unique item key as string
     */
    private HashMap<String, ReadDataRequest> requestsByItemKey = new HashMap<>();

    /**
     * Optimized - only used for optimized requests
     */
    private HashMap<Integer, ReadDataRequest> optimizedRequests = new HashMap<>();

    /**
     * backup flag for cached optimized requests
     */
    private boolean optimizeCached = false;
    private boolean optimized = false;

    /**
     * Gets optimized state
     */
    public boolean getIsOptimize() {
        return optimized;
    }

    /**
     * flag for optimized requests
     */
    private boolean optimizeMode = true;

    public boolean getOptimize_Mode() {
        return this.optimizeMode;
    }

    /**
     * The optimized and cache flags are reset only when the mode actually changes, so the next
     * optimizeRequests call rebuilds the groups. Setting the same value keeps the cached grouping.
     */
    public void setOptimize_Mode(boolean optimizeValue) {
        if (this.optimizeMode != optimizeValue) {
            this.optimized = false;
            this.optimizeCached = false;
        }
        this.optimizeMode = optimizeValue;
    }

    /**
     * add a new ReadDataRequest
     */
    public boolean addReadDataRequest(ReadDataRequest request) {
        // check whether data are available
        if (request == null) {
            throw new IllegalArgumentException("No request data available!");
        }
        // check if an itemkey was already used
        if (requestsByItemKey.containsKey(request.getItemkey())) {
            throw new IllegalArgumentException("the itemkey is already in use! please use a unique itemkey!");
        }
        if (request.getQuantity() <= 0) {
            throw new IllegalArgumentException("It is not possible pass a Quantity less than 1!");
        }
        if (request.getStartAddress() < 0) {
            throw new IllegalArgumentException("It is not possible pass a StartByte less than 0!");
        }
        // Both flags are cleared together with the insert, so any earlier grouping is rebuilt
        // before the next read.
        try {
            synchronized (this) {
                this.optimized = false;
                this.optimizeCached = false;
                this.requestsByItemKey.put(request.getItemkey(), request);
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * add a new ReadDataRequest
     */
    public boolean addReadDataRequest(ReadDataRequest request, String itemKey) {
        // check whether data are available
        if (request == null) {
            throw new IllegalArgumentException("No request data available!");
        }

        // A non-empty itemKey argument overrides the request's own key and is written into the
        // passed request. A null or empty argument keeps the key the request already has.
        request.setItemkey(itemKey != null && !itemKey.equals("") ?  itemKey :  request.getItemkey());

        // check if an itemkey is available
        if (request.getItemkey() == null || request.getItemkey().equals("")) {
            throw new IllegalArgumentException("the itemkey is empty! please use a unique itemkey!");
        }
        // check if an itemkey was already used
        if (requestsByItemKey.containsKey(request.getItemkey())) {
            throw new IllegalArgumentException("the itemkey is already in use! please use a unique itemkey!");
        }
        if (request.getQuantity() <= 0) {
            throw new IllegalArgumentException("It is not possible pass a Quantity less than 1!");
        }
        if (request.getStartAddress() < 0) {
            throw new IllegalArgumentException("It is not possible pass a StartByte less than 0!");
        }
        try {
            synchronized (this) {
                this.optimized = false;
                this.optimizeCached = false;
                this.requestsByItemKey.put(request.getItemkey(), request);
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Remove a request from the collection.
     *
     * @param itemKey The itemKey used for the request.
     * @return True on success otherwise false.
     */
    public boolean removeReadDataRequest(String itemKey) {
        //check if an itemkey is available
        if (itemKey == null || itemKey.isEmpty()) {
            throw new IllegalArgumentException("the itemkey is empty! please use a unique itemkey!");
        } else if (!requestsByItemKey.containsKey(itemKey)) {
            throw new IllegalArgumentException("the itemkey is unknown! please use a known itemkey!");
        }
        // Invalidate the cached grouping, because the removed request may have widened a merged
        // block.
        try {
            synchronized (this) {
                this.optimized = false;
                this.optimizeCached = false;
                requestsByItemKey.remove(itemKey);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Marks the request as processed, so that its result gets a bad quality
     *
     * @param itemKey requesting itemkey
     */
    final void flagRequest(String itemKey) {
        try {
            // An unknown key is ignored. A flagged request is skipped by optimizeRequests and
            // later gets bad quality in ReadDataResultCollection.
            if (requestsByItemKey.containsKey(itemKey)) {
                ReadDataRequest req = requestsByItemKey.get(itemKey);
                req.setProcessed(true);
                requestsByItemKey.put(itemKey, req);
            }
        } catch (Exception ex) {
            //ignore
        }
    }

    /**
     * Clears all requests.
     */
    final void clearRequests() {
        requestsByItemKey.clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().toString());
        sb.append(" with ");
        sb.append(requestsByItemKey.size());
        sb.append(" single requests");
        return sb.toString();
    }

    // Internal methods
    final boolean isOptimizeCached() {
        return this.optimizeCached;
    }

    /**
     * The argument has no effect. Only the cache flag is cleared.
     */
    final void invalidateOptimizeCache(boolean optimize) {
        this.optimizeCached = false;
    }

    /**
     * Entries follow the HashMap's iteration order, which is not necessarily group index order.
     */
    final ReadDataRequest[] getOptimizedRequests() {
        return optimizedRequests.values().toArray(new ReadDataRequest[optimizedRequests.size()]);
    }

    /**
     * get the requests
     */
    public ReadDataRequest[] getReadDataRequests() {
        return toRequestArray();
    }

    /**
     * get the requests per itemkey
     */
    public ReadDataRequest getReadDataRequestsPerItemKey(String itemKey) {
        if (requestsByItemKey == null) return null;
        return requestsByItemKey.containsKey(itemKey) ? requestsByItemKey.get(itemKey) : null;
    }

    final ReadDataRequest[] toRequestArray() {
        return requestsByItemKey.values().toArray(new ReadDataRequest[requestsByItemKey.size()]);
    }

    /**
     * Optimize (combine) the single requests into larger requests
     * merges neighbouring data blocks within maxGap into a larger data block
     *
     * @param optimize calculate optimized requests
     * @param plcPayloadSize         maximum payload size; a value of 0 or less disables optimizing and caching
     */
    final void optimizeRequests(Boolean optimize, int plcPayloadSize) {
        // On a cache hit nothing is recomputed, even if optimize or plcPayloadSize differ from the
        // call that built the cache.
        if (optimizeCached) return;
        this.optimizedRequests.clear();
        ReadDataRequest[] singleRequests = requestsByItemKey.values().toArray(new ReadDataRequest[requestsByItemKey.values().size()]);
        // Every group index is reset first, so stale ones from an earlier run never survive.
        for (int r = 0; r < singleRequests.length; r++)
            singleRequests[r].setGroupIndex(0);

        int maxGap = 0;
        int groupIndex = -1;
        // Example: plcPayloadSize 240 gives a maxGap of 240 - 0x12 = 222 bytes.
        if (optimize && plcPayloadSize > 0)
            maxGap = plcPayloadSize - 0x12;
        else {

            // In the non-optimized path every request becomes its own BYTE group of its byte
            // count, and gets that group's index. Processed requests are included here too.
            for (int i = 0; i < requestsByItemKey.values().size(); i++) {
                ReadDataRequest singleRequest = singleRequests[i];
                ReadDataRequest request = new ReadDataRequest(singleRequest.getRegion(), singleRequest.getDB(), singleRequest.getStartAddress(), eDataType.BYTE, singleRequest.getByteCount());
                request.setTag(singleRequest.getTag());
                groupIndex++;
                this.optimizedRequests.put(groupIndex, request);
                singleRequest.setGroupIndex(groupIndex);
                requestsByItemKey.put(singleRequest.getItemkey(), singleRequest);
                this.optimized = false;
            }
            //cache only for a valid value
            if (plcPayloadSize > 0)
                this.optimizeCached = true;
            return;
        }

        // start optimizing the requests
        // -> sort according to region and DB and start address
        // -> merge the request blocks

        for (int i = 0; i < singleRequests.length; i++) {
            //Compute a long value for every request and store it in the sortKey variable
            long sortValue = (long) (singleRequests[i].getRegion().getValue() + 1) * 1_000_000_000 * 100 + (long) singleRequests[i].getDB() * 1_000_000 + singleRequests[i].getStartAddress();
            // Example: region value 2, DB 5, start 10 gives 3*100,000,000,000 + 5,000,000 + 10 =
            // 300,005,000,010. The order is kept only while DB < 100,000 and start < 1,000,000.
            singleRequests[i].sortKey = sortValue;
        }
        //Sort the array on the region+db+startaddress
        Arrays.sort(singleRequests);

        // After sorting, a request can only merge into the group just before it, and only when
        // both share region and DB.
        for (int i = 0; i < singleRequests.length; i++) {
            ReadDataRequest singleRequest = singleRequests[i];
            ReadDataRequest request = new ReadDataRequest(singleRequest.getRegion(), singleRequest.getDB(), singleRequest.getStartAddress(), eDataType.BYTE, singleRequest.getByteCount());
            boolean sameGroup = false;

            // Processed requests join no group, so their group index stays 0.
            if (!singleRequest.isProcessed()) {

                // more than one entry?
                if (optimizedRequests != null && optimizedRequests.size() > 0) {
                    // compare actual value with last entry (it will be multiple grouped)
                    if (optimizedRequests.get(groupIndex).getRegion() == singleRequest.getRegion() &&
                            optimizedRequests.get(groupIndex).getDB() == singleRequest.getDB()) {
                        //Get the end address of the previous optimized record
                        int end = optimizedRequests.get(groupIndex).getStartAddress() + optimizedRequests.get(groupIndex).getByteCount();
                        //Subtract the remainder of the byte count modulo maxGap from the end address
                        int newEnd = end - optimizedRequests.get(groupIndex).getByteCount() % maxGap;
                        //If the end of previous request is with maxGap of the next request, merge them
                        if (singleRequest.getStartAddress() <= newEnd + maxGap)
                            sameGroup = true;
                    }
                }
                // Merge example with maxGap 222: a group at start 0 with 10 bytes has end 10 and
                // newEnd 10 - 10 % 222 = 0. A request at start 100 with 4 bytes merges because 100
                // <= 222, and the group's byte count grows to 104.
                if (i > 0 && sameGroup) {
                    //Merge current request into the previous group
                    ReadDataRequest group = optimizedRequests.get(groupIndex);
                    //Check if we need to adjust the startaddress of the group
                    if (group.getStartAddress() > request.getStartAddress())
                        group.setStartAddress(request.getStartAddress());
                    //Now compare the end of the new request with that of the group, and set the new bytecount
                    int requestEnd = request.getStartAddress() + request.getByteCount();
                    int groupEnd = group.getStartAddress() + group.getByteCount();
                    // The group only grows. A request that ends inside the group leaves its byte
                    // count unchanged.
                    if (requestEnd > groupEnd)
                        group.setByteCount(requestEnd - group.getStartAddress());
                    optimizedRequests.put(groupIndex, group);
                } else {
                    groupIndex++;
                    optimizedRequests.put(groupIndex, request);
                }
                // ReadDataResult copies the group index to locate its slice of the merged data.
                singleRequest.setGroupIndex(groupIndex);
                requestsByItemKey.put(singleRequest.getItemkey(), singleRequest);
            }
        }
        // Only the merging path marks the collection as optimized. The one-group-per-request path
        // leaves the flag false.
        this.optimized = true;

    }
}
