/*
 * Lookup statuses; DoorLookup permits a snapshot only with FOUND.
 */
package hu.zennerel.api;

public enum DoorLookupStatus { FOUND, UNLOADED, UNSUPPORTED, INVALID_STATE, WRONG_THREAD }
