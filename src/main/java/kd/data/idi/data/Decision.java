package kd.data.idi.data;

/**
 * 决策组件
 */
public class Decision {

    private String pk;

    private String name;

    private String matchType;

    /**
     * 获取 决策组件主键
     * @return 决策组件主键
     */
    public String getPk() {
        return pk;
    }

    /**
     * 设置 决策组件主键
     * @param pk 决策组件主键
     */
    public void setPk(String pk) {
        this.pk = pk;
    }

    /**
     * 获取 决策组件名称
     * @return 决策组件名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置 决策组件名称
     * @param name 决策组件名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取 规则匹配方式
     * @return 规则匹配方式
     */
    public String getMatchType() {
        return matchType;
    }

    /**
     * 设置 规则匹配方式
     * @param matchType 规则匹配方式
     */
    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }
}
