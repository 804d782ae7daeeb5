/*
 * Thin wrapper that loads one raw resource through ResourceLoader and reads it in order as
 * big-endian bytes and shorts; the static helpers pass image and string lookups straight to
 * ResourceLoader.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class DataReader
{
    private DataInputStream stream = null;

    public DataReader(int id) {
        // getRawData returns null when loading fails, and then the ByteArrayInputStream
        // constructor throws NullPointerException.
        byte[] resourceData = ResourceLoader.getRawData(id);

        ByteArrayInputStream sis = new ByteArrayInputStream(resourceData);
        stream = new DataInputStream(sis);
    }

    public static Image loadImage(int id) {
        return ResourceLoader.getImage(id);
    }

    public static String loadString(int id) {
        return ResourceLoader.getString(id);
    }

    public final int read(byte[] data) throws IOException {
        return stream.read(data);
    }

    public final byte readByte() throws IOException {
        return stream.readByte();
    }

    public final int readUnsignedByte() throws IOException {
        return stream.readUnsignedByte();
    }

    public final short readShort() throws IOException {
        return stream.readShort();
    }
}
