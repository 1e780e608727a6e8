/*
 * Collects read and write requests in insertion-ordered lists, each paired with a map from request
 * UUID to list position, so a repeated UUID replaces its entry in place instead of being appended.
 * Read requests are also mirrored into a ReadDataRequestCollection keyed by the UUID string. Every
 * change to the read side clears the optimization flag, which resets the active read mode to the
 * configured one. Removal rebuilds a list and its map so positions stay contiguous. The single add
 * and remove methods hold the shared ReentrantLock; the clear methods, getters and mode setters do
 * not.
 */
package EvviRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

//hier werden die Lese und Schreibanfragen gesammelt
public class ReadWriteRequestSet {
    //Anfragen
    private ArrayList<ReadDataRequest> readRequests = new ArrayList<>();
    private ArrayList<WriteDataRequest> writeRequests = new ArrayList<>();

    //zugriff der Index per UUID
    private Hashtable<UUID, Integer> readIndexByUuid = new Hashtable<>();
    /**
     * Each value is the position of that UUID's request in the matching list; the removal methods
     * renumber every entry so map and list stay in step.
     */
    private Hashtable<UUID, Integer> writeIndexByUuid = new Hashtable<>();


    private eOperationOrder operationOrder = eOperationOrder.WRITE_BEVOR_READ;

    //LeseMode
    private eReadOptimizationMode readOptimizationMode = eReadOptimizationMode.NONE;
    private eWriteOptimizationMode writeOptimizationMode = eWriteOptimizationMode.NONE;
    //Mode der gerade aktiviert ist
    private eReadOptimizationMode activeReadOptimizationMode = eReadOptimizationMode.NONE;
    /**
     * Cleared by every change to the read side; clearing it also copies readOptimizationMode into
     * activeReadOptimizationMode, so an active mode set in between is dropped.
     */
    private boolean optimizationActive = false;

    //Lesekollektion
    private ReadDataRequestCollection readRequestCollection = new ReadDataRequestCollection(true);





    /**
     * Taken only by the single add and remove methods; the clear methods and getters work on the
     * same lists without it.
     */
    private ReentrantLock lock = new ReentrantLock();


    /**
     * A null value throws NullPointerException before anything changes, and the finally block
     * still releases the lock.
     */
    public void addRequest(ReadDataRequest value) {
        try {
            lock.lock();
            if (value == null)
                throw new NullPointerException("value is null or empty");

            // Clears the flag, which resets activeReadOptimizationMode to readOptimizationMode.
            setOptimizationActive(false);

            if (readIndexByUuid.containsKey(value.getRequestUUID())) {
                int idx = readIndexByUuid.get(value.getRequestUUID());
                readRequests.set(idx, value);
                // The replaced request's collection entry is removed first, because the add below
                // uses the same UUID-string key.
                readRequestCollection.removeReadDataRequest(value.getRequestUUID().toString());
            } else {
                // The new position is the size before appending; e.g. with two requests stored,
                // the third gets index 2.
                int idx = readRequests.size();
                readRequests.add(value);
                readIndexByUuid.put(value.getRequestUUID(), idx);

            }



            readRequestCollection.addReadDataRequest(value, value.getRequestUUID().toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses the same replace-or-append rule as the read overload, but write requests have no
     * collection and do not touch the optimization flag.
     */
    public void addRequest(WriteDataRequest value) {
        try {
            lock.lock();
            if (value == null)
                throw new NullPointerException("value is null or empty");

            if (writeIndexByUuid.containsKey(value.getRequestUUID())) {
                int idx = writeIndexByUuid.get(value.getRequestUUID());
                writeRequests.set(idx, value);
            } else {
                int idx = writeRequests.size();
                writeRequests.add(value);
                writeIndexByUuid.put(value.getRequestUUID(), idx);

            }

        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Every element is checked for null before any is added, so a null anywhere throws and leaves
     * the set unchanged; each element then goes through addRequest, which takes the lock once per
     * element.
     */
    public void addRequests(ReadDataRequest... values) {
        for(ReadDataRequest value:values){
            if (value == null)
                throw new NullPointerException("value is null or empty");
        }

        setOptimizationActive(false);

        for(ReadDataRequest value:values){
            addRequest(value);
        }

    }
    /**
     * Unlike the read overload, null is checked element by element while adding, so elements
     * before a null one stay added when the exception is thrown.
     */
    public void addRequests(WriteDataRequest... values) {
        for(WriteDataRequest value:values){
            if (value == null)
                throw new NullPointerException("value is null or empty");
            addRequest(value);
        }

    }

    /**
     * Returns true only if the UUID of value was stored. A null value throws NullPointerException
     * from getRequestUUID, and the finally block still unlocks.
     */
    public boolean removeRequest(ReadDataRequest value) {
        try {
            lock.lock();
            if (readIndexByUuid.containsKey(value.getRequestUUID())) {
                setOptimizationActive(false);
                readRequestCollection.removeReadDataRequest(value.getRequestUUID().toString());
                int idx = 0;

                // The list is copied, then the list and the map are emptied and refilled from the
                // copy without the removed UUID, so later entries move down and get new indices;
                // e.g. [A, B, C] with B removed gives A at 0 and C at 1.
                ArrayList<ReadDataRequest> previousReadRequests = (ArrayList<ReadDataRequest>) readRequests.clone();

                readIndexByUuid.clear();
                readRequests.clear();

                for (ReadDataRequest obj : previousReadRequests.toArray(new ReadDataRequest[0])) {
                    if (!value.getRequestUUID().equals(obj.getRequestUUID())) {
                        readIndexByUuid.put(obj.getRequestUUID(), idx);
                        readRequests.add(obj);
                        // idx becomes the size after adding, which is the position the next kept
                        // element will get.
                        idx = readRequests.size();
                    }
                }

                return true;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses the same rebuild as the read overload, without collection or optimization-flag changes.
     */
    public boolean removeRequest(WriteDataRequest value) {
        try {
            lock.lock();
            if (writeIndexByUuid.containsKey(value.getRequestUUID())) {
                int idx = 0;
                ArrayList<WriteDataRequest> previousWriteRequests =  (ArrayList<WriteDataRequest>) writeRequests.clone();

                writeIndexByUuid.clear();
                writeRequests.clear();



                for (WriteDataRequest obj : previousWriteRequests.toArray(new WriteDataRequest[0])) {
                    if (!value.getRequestUUID().equals(obj.getRequestUUID())) {
                        writeIndexByUuid.put(obj.getRequestUUID(), idx);
                        writeRequests.add(obj);
                        idx = writeRequests.size();
                    }
                }


                return true;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Read requests are searched first. If the UUID is found there, only the read entry is removed
     * and true is returned, so a write request with the same UUID stays; otherwise the write
     * requests are tried, and false means neither held it.
     */
    public boolean removeRequest(UUID requestUUID) {
        if (readIndexByUuid.containsKey(requestUUID)) {
            try {
                lock.lock();
                setOptimizationActive(false);
                readRequestCollection.removeReadDataRequest(requestUUID.toString());
                int idx = 0;

                ArrayList<ReadDataRequest> previousReadRequests = (ArrayList<ReadDataRequest>) readRequests.clone();

                readIndexByUuid.clear();
                readRequests.clear();

                for (ReadDataRequest obj : previousReadRequests.toArray(new ReadDataRequest[0])) {
                    if (!requestUUID.equals(obj.getRequestUUID())) {
                        readIndexByUuid.put(obj.getRequestUUID(), idx);
                        readRequests.add(obj);
                        idx = readRequests.size();
                    }
                }

                return true;
            } finally {
                lock.unlock();
            }
        }
        if (writeIndexByUuid.containsKey(requestUUID)) {
            try {
                lock.lock();
                int idx = 0;

                ArrayList<WriteDataRequest> previousWriteRequests = (ArrayList<WriteDataRequest>) writeRequests.clone();

                writeIndexByUuid.clear();
                writeRequests.clear();

                for (WriteDataRequest obj : previousWriteRequests.toArray(new WriteDataRequest[0])) {
                    if (!requestUUID.equals(obj.getRequestUUID())) {
                        writeIndexByUuid.put(obj.getRequestUUID(), idx);
                        writeRequests.add(obj);
                        idx = writeRequests.size();
                    }
                }

                return true;
            } finally {
                lock.unlock();
            }
        }
        return false;
    }

    /**
     * The key must be a UUID string, otherwise UUID.fromString throws IllegalArgumentException.
     */
    public boolean removeRequest(String key) {
        // Follows the same read-first order as the UUID overload; the key is parsed again at every
        // check and at every comparison inside the loops.
        if (readIndexByUuid.containsKey(UUID.fromString(key))) {
            try {
                lock.lock();
                setOptimizationActive(false);
                readRequestCollection.removeReadDataRequest(key);
                int idx = 0;

                ArrayList<ReadDataRequest> previousReadRequests = (ArrayList<ReadDataRequest>) readRequests.clone();

                readIndexByUuid.clear();
                readRequests.clear();



                for (ReadDataRequest obj : previousReadRequests.toArray(new ReadDataRequest[0])) {
                    if (!UUID.fromString(key).equals(obj.getRequestUUID())) {
                        readIndexByUuid.put(obj.getRequestUUID(), idx);
                        readRequests.add(obj);
                        idx = readRequests.size();
                    }
                }


                return true;
            } finally {
                lock.unlock();
            }
        }
        if (writeIndexByUuid.containsKey(UUID.fromString(key))) {
            try {
                lock.lock();
                int idx = 0;

                ArrayList<WriteDataRequest> previousWriteRequests = (ArrayList<WriteDataRequest>) writeRequests.clone();

                writeIndexByUuid.clear();
                writeRequests.clear();

                for (WriteDataRequest obj : previousWriteRequests.toArray(new WriteDataRequest[0])) {
                    if (!UUID.fromString(key).equals(obj.getRequestUUID())) {
                        writeIndexByUuid.put(obj.getRequestUUID(), idx);
                        writeRequests.add(obj);
                        idx = writeRequests.size();
                    }
                }

                return true;
            } finally {
                lock.unlock();
            }
        }
        return false;
    }

    /**
     * Empties the read list, its map and the collection and clears the optimization flag; write
     * requests are kept.
     */
    public void clearReadRequests() {

        setOptimizationActive(false);
        readRequestCollection.clearRequests();
        readRequests.clear();
        readIndexByUuid.clear();
    }

    /**
     * Leaves read requests, the collection and the optimization flag untouched.
     */
    public void clearWriteRequests() {
        writeRequests.clear();
        writeIndexByUuid.clear();
    }

    public void clearAllRequests() {

        setOptimizationActive(false);
        readRequestCollection.clearRequests();
        readRequests.clear();
        writeRequests.clear();
        readIndexByUuid.clear();
        writeIndexByUuid.clear();
    }




    final boolean isOptimizationActive() {
        return this.optimizationActive;
    }

    /**
     * Takes a boxed Boolean, so null throws NullPointerException on unboxing. True leaves the
     * active mode as it is; false copies the configured readOptimizationMode into it.
     */
    final void setOptimizationActive(Boolean value) {
        this.optimizationActive = value;
        if (!this.optimizationActive) {
            this.activeReadOptimizationMode = this.readOptimizationMode;

        }
    }

    final ReadDataRequestCollection getReadRequestCollection() {
        return this.readRequestCollection;
    }


    public eOperationOrder getOperationOrder() {
        return operationOrder;
    }
    public void setOperationOrder(eOperationOrder value) {
        operationOrder = value;
    }


    /**
     * A different mode first clears the flag. In every case both the configured and the active
     * mode end up equal to mode; e.g. NONE to AUTO leaves the flag false and both modes AUTO.
     */
    public void setReadOptimizationMode(eReadOptimizationMode mode) {
        if (mode != readOptimizationMode) {
            setOptimizationActive(false);
        }

        readOptimizationMode = mode;
        activeReadOptimizationMode = mode;
    }

    public eReadOptimizationMode getReadOptimizationMode() {
        return readOptimizationMode;
    }
    /**
     * The value is only stored; unlike the read setter, this has no effect on the optimization
     * flag.
     */
    public void setWriteOptimizationMode(eWriteOptimizationMode mode) {
        writeOptimizationMode = mode;
    }

    public eWriteOptimizationMode getWriteOptimizationMode() {
        return writeOptimizationMode;
    }



    /**
     * The next setOptimizationActive(false) overwrites this value with readOptimizationMode again.
     */
    final void setActiveReadOptimizationMode(eReadOptimizationMode value) {
        activeReadOptimizationMode = value;
    }

    final eReadOptimizationMode getActiveReadOptimizationMode() {
        return activeReadOptimizationMode;

    }



    /**
     * Returns the internal list itself, so adding or removing through it bypasses readIndexByUuid
     * and the collection.
     */
    public ArrayList<ReadDataRequest> getReadDataRequests() {
        return readRequests;
    }

    public ArrayList<WriteDataRequest> getWriteDataRequests() {
        return writeRequests;
    }

    public int getReadDataRequestSize() {
        return readRequests.size();
    }

    public int getWriteDataRequestSize() {
        return writeRequests.size();
    }

    /**
     * The map only confirms that the UUID is present; the request itself is found by a linear scan
     * of the list, not through the stored index. Returns null when the UUID is absent.
     */
    public ReadDataRequest tryGetReadDataRequests(UUID requestUUID) {
        if (!readIndexByUuid.containsKey(requestUUID))
            return null;

        for (ReadDataRequest obj : readRequests) {
            if (obj.getRequestUUID().equals(requestUUID))
                return obj;
        }

        return null;
    }

    public WriteDataRequest tryGetWriteDataRequest(UUID requestUUID) {
        if (!writeIndexByUuid.containsKey(requestUUID))
            return null;

        for (WriteDataRequest obj : writeRequests) {
            if (obj.getRequestUUID().equals(requestUUID))
                return obj;
        }

        return null;
    }

}
