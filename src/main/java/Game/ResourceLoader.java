/*
 * Looks up resources by numeric id in packed .res files and returns them as images,
 * language-selected strings or raw bytes. Each getter builds a throwaway ResourceLoader only to
 * position the shared static stream at the entry, then reads the payload from that stream, so
 * calls must not overlap. All getters use pack 0, and an exception inside a getter is printed and
 * yields null.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Mode 0 caches whole packs in memory (up to 50); mode 1 reopens the pack file per request and
 * closes the one opened for the request before.
 * setMode(0) must run before mode 0 is used, or packs is null.
 */
public final class ResourceLoader {
    private static int mode = 1;
    private static DataInputStream stream = null;
    private static int language = 0;
    private static byte[][] packs = null;
    private static boolean packsInitialized = false;

    private ResourceLoader(int id, int pack) {
        try {
            if(mode == 0 && packs[pack] == null) {
                DataInputStream is = null;
                if(pack == 0) {
                    is = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
                } else {
                    is = new DataInputStream(getClass().getResourceAsStream("/res/data" + pack + ".res"));
                }
                
                // The first int of a pack is the byte length of the rest of the file; the cache
                // holds the bytes after it.
                int bLen = is.readInt();

                packs[pack] = new byte[bLen];
                int dataRead = 0;
                int bytesRead = 0;
                // read can return fewer bytes than requested, so this loops until the buffer is
                // full or the stream ends.
                do {
                	bytesRead = is.read(packs[pack], dataRead, packs[pack].length - dataRead);
                    dataRead += bytesRead;
                } while(bytesRead != -1 && dataRead < packs[pack].length);
                is.close();
            }

            // Mode 1 reads and drops the leading length int, so both modes start the stream at the
            // same point as the cached bytes.
            if(mode == 0) {
            	stream = new DataInputStream(new ByteArrayInputStream(packs[pack]));
            } else if(mode == 1) {
                if(stream != null) {
                	stream.close();
                }
                if(pack == 0) {
                	stream = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
                } else {
                	stream = new DataInputStream(getClass().getResourceAsStream("/res/data" + pack + ".res"));
                }
                stream.readInt();
            }

            int readId;
            // After the length int, a pack holds its first id and then one int per entry. id minus
            // that first id is the entry's index; an id below the first id is reported and the
            // constructor returns early.
            if((readId = id - stream.readInt()) < 0) {
                System.out.println("NEOMAD -->> ERROR: ID " + id + " not in pack " + pack);
                return;
            }

            stream.skipBytes(readId * 4);

            int i;
            // Each table value is the payload's offset from the start of the file, length int
            // included. After reading it, the stream is (index+2)*4 bytes in. Example: index 0 and
            // value 100 skip 100 - 8 - 4 = 88 bytes, reaching stream position 96, which is file
            // offset 100.
            if((i = stream.readInt() - (readId + 2) * 4 - 4) != stream.skipBytes(i)) {
                System.out.println("NEOMAD -->> ERROR: ID " + id + " not in pack " + pack);
            }
        } catch(Exception exception) {
            System.out.println("NEOMAD -->> " + exception.toString());
        }
    }

    public static void setMode(int f) {
        mode = f;
        stream = null;
        if(f == 0 && !packsInitialized) {
            // The 50-slot cache is allocated only once, so returning to mode 0 later reuses packs
            // that are already cached.
            packs = new byte[50][];
            for(int i = 0; i < 50; i++) {
                packs[i] = null;
            }
            packsInitialized = true;
        }
    }
    
    public static Image getImage(int id) {
    	return loadImage(id, 0);
    }

    private static Image loadImage(int id, int pack) {
        try {
        	new ResourceLoader(id, pack);

            // Each payload starts with an int byte count, followed by that many bytes of encoded
            // image data.
            byte[] bytes = new byte[stream.readInt()];

            int dataRead = 0;
            int bytesRead = 0;
            do {
                bytesRead = stream.read(bytes, dataRead, bytes.length - dataRead);
                dataRead += bytesRead;
            } while(bytesRead != -1 && dataRead < bytes.length);

            return Image.createImage(bytes, 0, bytes.length);
        }
        catch(Exception exception) {
            System.out.println("NEOMAD -->> MADResource.getImage error: " + exception.toString());
            return null;
        }
    }
    
    public static String getString(int id) {
    	return loadString(id, 0);
    }

    private static String loadString(int id, int pack) {
        try {
        	new ResourceLoader(id, pack);
            
            String strRead;
            // A string without | is returned as is for every language. Otherwise it holds one
            // |-separated piece per language, counted from 0.
            if((strRead = stream.readUTF()).indexOf("|") != -1) {
                int startPos = 0;
                int endPos = strRead.indexOf("|");
                int currentLang = 0;
                // Steps one separator per language index. For "Yes|Oui|Ja", language 1 stops at
                // startPos 4 and endPos 7, giving "Oui". Language 2 ends with endPos -1 and takes
                // the rest, "Ja". Language 3 runs out of separators and gives "Bad Language".
                while(currentLang != language && endPos != -1) {
                    startPos = endPos + 1;
                    endPos = strRead.indexOf("|", endPos+1);
                    currentLang++;
                }
                if(currentLang == language) {
                    if(endPos != -1) {
                    	strRead = strRead.substring(startPos, endPos);
                    } else {
                        strRead = strRead.substring(startPos);
                    }
                } else {
                	strRead = "Bad Language";
                }
            }
            return strRead;
        }
        catch(Exception exception) {
            System.out.println("NEOMAD -->> MADResource.getString error: " + exception.toString());
            return null;
        }
    }

    public static byte[] getRawData(int id) {
    	return loadRawData(id, 0);
    }

    private static byte[] loadRawData(int id, int pack) {
        try {
        	new ResourceLoader(id, pack);

            byte[] bytes = new byte[stream.readInt()];

            int dataRead = 0;
            int bytesRead = 0;
            do {
                bytesRead = stream.read(bytes, dataRead, bytes.length - dataRead);
                dataRead += bytesRead;
            } while(bytesRead != -1 && dataRead < bytes.length);

            return bytes;
        }
        catch(Exception exception) {
            System.out.println("NEOMAD -->> MADResource.getRawData error: " + exception.toString());
            return null;
        }
    }

    public static void setLanguage(int l) {
        language = l;
    }
}
