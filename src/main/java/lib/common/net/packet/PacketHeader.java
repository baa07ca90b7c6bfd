package lib.common.net.packet;

/**
 * The fixed 16-byte header in front of every packet of the sync protocol, big-endian:
 * total length (header included, int), command (int), sequence (int), UTC timestamp in seconds
 * (int).
 */
public class PacketHeader {
    public static final int SIZE = 16;

    /** Packet length including these 16 header bytes. */
    public int length;

    public int command;

    public int sequence;

    /** Seconds since the epoch (UTC) when the packet was built. */
    public int timestamp;

    @Override
    public String toString() {
        return "PacketHeader{length=" + length + ", command=" + command + ", sequence=" + sequence
                + ", timestamp=" + timestamp + "}";
    }
}
