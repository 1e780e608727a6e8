package EvviRel;

import java.util.HashMap;

/**
 * The {@code ReadDataResultCollection} class holds the results of a {@code ReadDataRequestCollection}.
 **/
public class ReadDataResultCollection extends OperationResult {

    ReadDataResultCollection() {}

    /** constructor
     * Initializes a new instance of the {@code ReadDataResultCollection} class with the {@code ReadDataRequestCollection}.
     */
    ReadDataResultCollection(ReadDataRequestCollection requestCollection) {
        this.optimized = requestCollection.getIsOptimize();

        // One result is created per request. Requests flagged as processed get bad quality right
        // away.
        for (ReadDataRequest request : requestCollection.getReadDataRequests()) {
            ReadDataResult result = new ReadDataResult(request);
            this.resultsByItemKey.put(result.getItemkey(), result);

            // copy bad quality flag
            if (request.isProcessed())
                setQualityBad(result.getItemkey());
        }
    }

    private boolean optimized = false;

    /** Returns whether the result is part of an optimized request
     */
    public boolean getIsOptimize() {
        // the state of the request collection when the results were built
        return optimized;
    }

    /**
     * Results by request itemkey - key is a unique item key as string
     */
    private HashMap<String, ReadDataResult> resultsByItemKey = new HashMap<String, ReadDataResult>();

    /** Set the result quality flag to bad.
     *
     * @param itemKey Item identifier.
     */
    final void setQualityBad(String itemKey) {
        // An unknown key is ignored. Quality is set from the string "5" and the good flag is
        // cleared.
        if (resultsByItemKey.containsKey(itemKey)) {
            ReadDataResult result = resultsByItemKey.get(itemKey);
            result.setQualityFromString("5");
            result.setGood(false);
            resultsByItemKey.put(itemKey, result);
        }
    }

    /** Get the result map.
     *
     * @return The result map (key = item key)
     */
    final HashMap<String, ReadDataResult> getResultMap() {
        // Returns the live map, so changes made through it change this collection.
        return resultsByItemKey;
    }

    /** get the result for a specific item
     */
    public ReadDataResult getResult(String itemKey) {
        // Returns null for an unknown or null key.
        return resultsByItemKey.containsKey(itemKey) ? resultsByItemKey.get(itemKey) : null;
    }

    /** get all result as array
     */
    public ReadDataResult[] getResults() {
        return resultsByItemKey.values().toArray(new ReadDataResult[resultsByItemKey.values().size()]);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().toString());
        sb.append(" for ");
        sb.append(resultsByItemKey.size());
        sb.append(" single requests");
        return sb.toString();
    }

}
