/*
 * Pairs each request of a ReadWriteRequestSet with a result object at the same list position, and
 * records those positions by UUID in separate maps for requests and results. A constructor
 * snapshots the requests present at that moment; when a previous set is given, results for UUIDs
 * still present carry over, and results for requests no longer in the set are dropped.
 * Package-private setters then replace individual results by UUID, and callers read them through
 * the list getters or the UUID lookups.
 */
package EvviRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;

public class ReadWriteResultSet {
    private Hashtable<UUID, Integer> readRequestIndex = new Hashtable<>();
    private Hashtable<UUID, Integer> writeRequestIndex = new Hashtable<>();
    private Hashtable<UUID, Integer> readResultIndex = new Hashtable<>();
    private Hashtable<UUID, Integer> writeResultIndex = new Hashtable<>();

    private ArrayList<ReadDataRequest> readRequests = new ArrayList<>();
    private ArrayList<WriteDataRequest> writeRequests = new ArrayList<>();
    private ArrayList<ReadDataResult> readResults = new ArrayList<>();
    private ArrayList<WriteDataResult> writeResults = new ArrayList<>();

    /**
     * Both constructors overwrite this with the request set's active read mode.
     */
    private eReadOptimizationMode readOptimizationMode = eReadOptimizationMode.AUTO;

    //gibt zurück welcher Read Mode verwendet wurde
    public eReadOptimizationMode getReadOptimizationMode() {
        return readOptimizationMode;
    }

    /**
     * Each request and its fresh result are appended together, so the request index and the result
     * index of a UUID hold the same position. The lists are this object's own, so requests added
     * to or removed from the request set afterwards do not appear here.
     */
    ReadWriteResultSet(ReadWriteRequestSet requests) {
        readOptimizationMode = requests.getActiveReadOptimizationMode();

        for (ReadDataRequest request : requests.getReadDataRequests()) {
            int idx = readRequests.size();
            readRequests.add(request);
            readRequestIndex.put(request.getRequestUUID(), idx);

            readResults.add(new ReadDataResult(request));
            readResultIndex.put(request.getRequestUUID(), idx);
        }

        for (WriteDataRequest request : requests.getWriteDataRequests()) {
            int idx = writeRequests.size();
            writeRequests.add(request);
            writeRequestIndex.put(request.getRequestUUID(), idx);

            writeResults.add(new WriteDataResult(request));
            writeResultIndex.put(request.getRequestUUID(), idx);


        }
    }
    /**
     * For each current request, reuses the result from previous that has the same UUID, or creates
     * a fresh one. Example: previous held results for A and B and the request set now holds B and
     * C; the new set keeps B's old result, creates one for C and has no entry for A.
     */
    ReadWriteResultSet(ReadWriteRequestSet requests, ReadWriteResultSet previous) {
        readOptimizationMode = requests.getActiveReadOptimizationMode();


        for (ReadDataRequest request : requests.getReadDataRequests()) {
            int idx = readRequests.size();
            readRequests.add(request);
            readRequestIndex.put(request.getRequestUUID(), idx);

            ReadDataResult result = previous.tryGetReadDataResult(request.getRequestUUID());
            if (result == null) { result = new ReadDataResult(request);  }
            readResults.add(result);

            readResultIndex.put(request.getRequestUUID(), idx);
        }

        for (WriteDataRequest request : requests.getWriteDataRequests()) {
            int idx = writeRequests.size();
            writeRequests.add(request);
            writeRequestIndex.put(request.getRequestUUID(), idx);

            WriteDataResult result = previous.tryGetWriteDataResult(request.getRequestUUID());
            if (result == null) { result = new WriteDataResult(request);  }
            writeResults.add(result);

            writeResultIndex.put(request.getRequestUUID(), idx);
        }
    }


    public int getReadDataResultSize() { return readResults.size(); }
    public int getWriteDataResultSize() { return writeResults.size(); }
    public ArrayList<ReadDataResult> getReadDataResults() { return readResults;  }
    public ArrayList<WriteDataResult> getWriteDataResults() { return writeResults;  }

    //wenn UUID nicht vorhanden NULL sonst ReadDataResult
    public ReadDataResult tryGetReadDataResult(UUID requestUUID) {
        // The map only confirms that the UUID is present; the result is found by scanning the
        // list.
        if (!readResultIndex.containsKey(requestUUID))
            return null;

        for (ReadDataResult obj : readResults) {
            if (obj.getRequestUUID().equals(requestUUID))
                return obj;
        }

        return null;
    }

    //wenn UUID nicht vorhanden NULL sonst WriteDataResult
    public WriteDataResult tryGetWriteDataResult(UUID requestUUID) {
        if (!writeResultIndex.containsKey(requestUUID))
            return null;

        for (WriteDataResult obj : writeResults) {
            if (obj.getRequestUUID().equals(requestUUID))
                return obj;
        }

        return null;
    }

    //nur intern verwendet
    final void setReadResult(ReadDataResult readResult) {
        if (!readResultIndex.containsKey(readResult.getRequestUUID()))
            return;

        int idx = readResultIndex.get(readResult.getRequestUUID());
        readResults.set(idx, readResult);
    }
    final void setWriteResult(WriteDataResult writeResult) {
        if (!writeResultIndex.containsKey(writeResult.getRequestUUID())) {
            return;
        }
        int idx = writeResultIndex.get(writeResult.getRequestUUID());
        writeResults.set(idx, writeResult);
    }
}
