/*
 * Describes one attachment by file name, type, size, file id and attribute id, and reads its bytes
 * through the attachment file service using the file id. toBase64 and buildFileMD5 each read the
 * whole content again on every call. fileMD5 stays null until buildFileMD5 runs.
 */
package kd.data.idi.engine.attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import kd.bos.exception.KDException;
import kd.bos.fileservice.FileServiceFactory;

/**
 * 附件：文件名、类型、大小、文件服务中的路径、附件属性ID
 */
public class Attachment {

    private final String fileName;

    private final String fileType;

    private final long size;

    /**
     * Passed as is to the file service's getInputStream; the demo passes a local file path.
     */
    private final String fileId;

    private final Long attrId;

    private String fileMD5;

    public Attachment(String fileName, String fileType, long size, String fileId, Long attrId) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.size = size;
        this.fileId = fileId;
        this.attrId = attrId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public long getSize() {
        return size;
    }

    public String getFileId() {
        return fileId;
    }

    public Long getAttrId() {
        return attrId;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    /**
     * 读取附件内容并转为Base64
     * @return Base64内容
     */
    public String toBase64() {
        return Base64.getEncoder().encodeToString(readContent());
    }

    /**
     * 读取附件内容计算MD5（小写十六进制）
     */
    public void buildFileMD5() {
        try {
            StringBuilder sb = new StringBuilder(32);
            // Each byte becomes two lowercase hex digits; %02x prints a negative byte as unsigned,
            // so -1 gives "ff" and 10 gives "0a", and a 16-byte digest gives 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(readContent())) {
                sb.append(String.format("%02x", b));
            }
            fileMD5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be provided by every Java platform, so this branch is not expected to run.
            throw new KDException(e.getMessage());
        }
    }

    private byte[] readContent() {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(fileId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream and never 0 with this non-empty buffer, so the loop
            // stops only at the end; an empty file yields an empty array.
            for (int len = in.read(buffer); len > 0; len = in.read(buffer)) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // An IOException surfaces as a KDException carrying only its message.
            throw new KDException(e.getMessage());
        }
    }
}
