package lib.common.net.packet;

import java.nio.ByteBuffer;

import lib.common.net.protocol.Command;

/**
 * Builds and reads the packets of the sync protocol: a {@link PacketHeader} of 16 bytes followed by
 * the (compressed and encrypted) body.
 */
public final class PacketCodec {

    private PacketCodec() {
    }

    /**
     * Returns null when the array is shorter than 16 bytes or the length field is below 16.
     */
    public static PacketHeader parseHeader(byte[] head) {
        if (head == null || head.length < PacketHeader.SIZE) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(head, 0, PacketHeader.SIZE);
        PacketHeader header = new PacketHeader();
        header.length = buffer.getInt();
        header.command = buffer.getInt();
        header.sequence = buffer.getInt();
        header.timestamp = buffer.getInt();
        if (header.length < PacketHeader.SIZE) {
            return null;
        }
        return header;
    }

    /**
     * Header plus body; a null body gives a header-only packet of 16 bytes.
     */
    public static byte[] buildPacket(Command command, int sequence, byte[] body) {
        int bodyLength = body == null ? 0 : body.length;
        ByteBuffer buffer = ByteBuffer.allocate(PacketHeader.SIZE + bodyLength);
        buffer.putInt(PacketHeader.SIZE + bodyLength);
        buffer.putInt(command.getValue());
        buffer.putInt(sequence);
        buffer.putInt((int) (System.currentTimeMillis() / 1000L));
        if (body != null) {
            buffer.put(body);
        }
        return buffer.array();
    }

    /**
     * Same as {@link #buildPacket(Command, int, byte[])} for a raw command number; the host-client
     * protocol uses numbers the Command enum does not list.
     */
    public static byte[] buildPacket(int command, int sequence, byte[] body) {
        int bodyLength = body == null ? 0 : body.length;
        ByteBuffer buffer = ByteBuffer.allocate(PacketHeader.SIZE + bodyLength);
        buffer.putInt(PacketHeader.SIZE + bodyLength);
        buffer.putInt(command);
        buffer.putInt(sequence);
        buffer.putInt((int) (System.currentTimeMillis() / 1000L));
        if (body != null) {
            buffer.put(body);
        }
        return buffer.array();
    }
}
