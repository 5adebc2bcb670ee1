// Replacement for the messaging library that the app uses under the renamed package com.calroto,
// which no registry serves (see sdk/LayerClient).
package com.calroto.sdk.internal.messaging.models;

import com.calroto.sdk.messaging.MessagePart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A message part whose content is also kept in a file of the client's cache folder, for viewers
 * that open files.
 */
public class MessagePartImpl implements MessagePart {

    private final String mimeType;
    private final byte[] data;
    private final File folder;
    private File file;

    public MessagePartImpl(String mimeType, byte[] data, File folder) {
        this.mimeType = mimeType;
        this.data = data;
        this.folder = folder;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    /**
     * The file holding the part's content, written on first use.
     */
    public synchronized File getFile() {
        if (file == null) {
            try {
                File written = File.createTempFile("part", null, folder);
                try (FileOutputStream out = new FileOutputStream(written)) {
                    out.write(data);
                }
                file = written;
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }
}
