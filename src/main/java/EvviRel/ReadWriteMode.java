/*
 * Tells whether an operation reads from or writes to the target.
 */
package EvviRel;

enum ReadWriteMode {

    read,
    write
}
