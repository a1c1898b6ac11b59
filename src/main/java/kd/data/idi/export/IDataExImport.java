/*
 * Defines how one kind of data is exported as a text line and imported back. exportToString
 * serialises the result of loadData to Base64 and puts getKey in front of it. importString checks
 * that prefix, strips it and passes the rest to the implementer's parseImport, turning exceptions
 * into a KDBizException. deSerialize is a helper that turns Base64 back into objects while
 * admitting only primitives, classes under kd.bos.dataentity. and a fixed list of value and
 * collection types. afterExecuteSave is an empty hook that implementers may override.
 */
package kd.data.idi.export;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.data.idi.engine.SchemaExecutorLogger;

/**
 * 数据导出和导入接口类
 */
public interface IDataExImport {


    /**
     * 获取导出工具的关键字，需要注意和其他工具类区别，避免相互造成冲突覆盖。
     */
    String getKey();

    /**
     * 异常信息提示使用，给客户看的。
     */
    default String getTip() {
        return this.getKey();
    }

    /**
     * 加载数据
     */
    Object loadData();

    /**
     * With key "K" and a loaded object, the result is "K" followed directly by the Base64 text
     * with no separator, so importString can split it only by key length; a null load yields the
     * bare key.
     */
    default String exportToString() {
        Object obj = loadData();
        if (obj != null) {
            return this.getKey() + SerializationUtils.serializeToBase64(obj);
        } else {
            return getKey();
        }
    }

    default void importString(String dynBase64) {
        // A line that does not start with this key is rejected with the same message as a parse
        // failure.
        if (dynBase64.startsWith(this.getKey())) {
            try {
                parseImport(dynBase64.substring(this.getKey().length()));
            } catch (KDBizException e) {
                throw e;
            } catch (KDException e) {
                throw new KDBizException(e.getMessage());
            } catch (Exception e) {
                String error = ResManager.loadKDString("解析导入文件发生错误:", "IDataExImport_1",
                        "data-idi-core", new Object[0]);
                SchemaExecutorLogger.error(error + getTip(), e);
                throw new KDBizException(ResManager.loadKDString("无法解析导入的文件，请检查文件内容是否被修改过。", "IDataExImport_0",
                        "data-idi-core", new Object[0]));
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("无法解析导入的文件，请检查文件内容是否被修改过。",
                    "IDataExImport_0", "data-idi-core", new Object[0]));
        }
    }

    /**
     * 解析导入文件并且完成数据的导入
     */
    void parseImport(String data);

    /**
     * 反序列化数据，只还原平台数据对象及其基本值和集合，其他类型按文件被修改处理
     *
     * @param dynBase64 导入文件中的字符串数据
     * @param <T>       转换后的数据对象
     */
    default <T> T deSerialize(String dynBase64) {
        // Besides primitives and kd.bos.dataentity. classes, only these exact class names are
        // accepted; matching is by name, so a Number subtype that is not listed here is rejected.
        List<String> valueClasses = Arrays.asList("java.lang.String", "java.lang.Boolean", "java.lang.Character",
                "java.lang.Number", "java.lang.Byte", "java.lang.Short", "java.lang.Integer", "java.lang.Long",
                "java.lang.Float", "java.lang.Double", "java.lang.Enum", "java.math.BigDecimal", "java.math.BigInteger",
                "java.util.Date", "java.sql.Date", "java.sql.Timestamp", "java.util.ArrayList", "java.util.HashMap",
                "java.util.LinkedHashMap", "java.util.HashSet", "java.util.LinkedHashSet");
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(dynBase64))) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // resolveClass runs for each class descriptor in the stream, so every class in the
                // object graph, nested or not, is loaded and then checked here before it is
                // returned.
                Class<?> type = super.resolveClass(desc);
                Class<?> element = type;
                // Arrays are unwrapped to their innermost component, so int[][] passes as
                // primitive and String[] is judged as String.
                while (element.isArray()) {
                    element = element.getComponentType();
                }
                if (!element.isPrimitive() && !element.getName().startsWith("kd.bos.dataentity.")
                        && !valueClasses.contains(element.getName())) {
                    throw new InvalidClassException(element.getName(), "not allowed in an import file");
                }
                return type;
            }
        }) {
            // The cast is unchecked, so a mismatch with the caller's T surfaces only where the
            // result is used.
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A rejected class arrives as InvalidClassException, which is an IOException, and is
            // wrapped unchecked; if this runs inside parseImport, importString's generic handler
            // reports it as a modified file.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 保存数据完成后的执行。
     *
     * @param success      是否成功
     * @param dynamicObject 成功后的数据对象
     */
    default void afterExecuteSave(boolean success, DynamicObject dynamicObject) {
    }
}
