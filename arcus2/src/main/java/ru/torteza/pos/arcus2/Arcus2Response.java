/*
 * Pairs a decoded PinPadCmd with the raw message bytes. The command is required, while the data
 * may be null and is stored as given without copying. equals and hashCode use the array contents,
 * so two responses with the same command and equal bytes are equal.
 */
package ru.torteza.pos.arcus2;

import java.util.Arrays;
import java.util.Objects;

class Arcus2Response {
    private final Arcus2.PinPadCmd cmd;
    private final byte[] data;

    public Arcus2Response(Arcus2.PinPadCmd cmd, byte[] data) {
        if (cmd == null) {
            throw new IllegalArgumentException("Command is null");
        }
        this.cmd = cmd;
        this.data = data;
    }

    public Arcus2.PinPadCmd getCmd() {
        return cmd;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Arcus2Response that = (Arcus2Response) o;
        // Arrays.equals compares contents and treats two null arrays as equal.
        return cmd == that.cmd && Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(cmd);
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public String toString() {
        return "Arcus2Response{" +
                "cmd=" + cmd +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
