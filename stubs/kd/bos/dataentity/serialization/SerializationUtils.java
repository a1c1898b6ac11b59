package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import kd.bos.exception.KDException;

/**
 * Stand-in of the platform's serialization helper: JSON through fastjson, and Java serialization
 * as Base64 text.
 */
public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static String serializeToBase64(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new KDException(e.getMessage());
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializeFromBase64(String base64) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
