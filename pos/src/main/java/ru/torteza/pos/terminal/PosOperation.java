/*
 * One queued unit of terminal work, run by the driver thread through process.
 */
package ru.torteza.pos.terminal;

interface PosOperation {
    void process() throws TerminalApiException;
}
