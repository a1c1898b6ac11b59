package kd.bos.fileservice;

/**
 * Stand-in of the platform's file service factory.
 */
public class FileServiceFactory {

    public static FileService getAttachmentFileService() {
        return new FileService();
    }
}
