/*
 * Pairs a read/write request set with its result set and a count.
 */
package EvviRel;

final class ReadWriteBundle {
    ReadWriteRequestSet request;
    ReadWriteResultSet response;
    int count;
}
