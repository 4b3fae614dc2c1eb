package ru.torteza.pos;

/**
 * Module returned by TortezaPos.getBreakOperationModule to interrupt an operation.
 */
public interface BreakOperationModule {
    /**
     * Breaks current operation.
     */
    void breakOperation();
}
