/*
 * Holds one shared static switch that starts off and any code in the package may turn on.
 */
package EvviRel;

final class GlobalFlags {
    static boolean enabled = false;
}
