package kd.bos.fileservice;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in of the platform's file service: a file's path is its path on local disk.
 */
public class FileService {

    public InputStream getInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }
}
