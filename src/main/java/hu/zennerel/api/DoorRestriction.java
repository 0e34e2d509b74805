/*
 * Restriction flags that a DoorSnapshot lists in its restrictions set.
 */
package hu.zennerel.api;

public enum DoorRestriction { CONTROLLER_LINKED, INTERACTION_LOCKED }
