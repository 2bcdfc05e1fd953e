package files;

import java.io.File;

/**
 * File helper for handling files inside the sdk
 */
public class FileHelper {

    public File get(String path){
        return new File(path);
    }

    /**
     * java.io.File returns 0 for a missing file, and exists returns false.
     */
    public long length(File file){
        return file.length();
    }

    public boolean exists(File file){
        return file.exists();
    }
}
