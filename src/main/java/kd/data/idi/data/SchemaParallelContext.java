package kd.data.idi.data;

/**
 * 算法执行上下文
 * 线程隔离，避免每个执行上下文重复创建
 */
public class SchemaParallelContext extends SchemaContext {

    private long schemaResultId;

    /**
     * Constructing an instance stores it in current, replacing whatever current held before.
     */
    public SchemaParallelContext() {
        current.set(this);
    }

    /**
     * 获取 获取结果id
     * @return 获取结果id
     */
    public long getSchemaResultId() {
        return schemaResultId;
    }

    /**
     * 设置 获取结果id
     * @param schemaResultId 获取结果id
     */
    public void setSchemaResultId(long schemaResultId) {
        this.schemaResultId = schemaResultId;
    }
}
