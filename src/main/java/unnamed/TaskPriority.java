/*
 * Declares four priorities in the order LOW, NORMAL, HIGH, IMMEDIATE, which fixes their ordinals 0
 * to 3.
 */
package unnamed;

public enum TaskPriority {
    LOW,

    NORMAL,

    HIGH,

    IMMEDIATE;
}
