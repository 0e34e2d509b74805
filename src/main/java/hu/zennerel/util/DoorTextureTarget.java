/*
 * Block entities that expose a DoorTextureState the texture brush can toggle.
 */
package hu.zennerel.util;

public interface DoorTextureTarget {
    DoorTextureState textureState();
}
