package kd.data.idi.data;

import java.util.List;

/**
 * 决策方案
 */
public class Schema {

    private String name;

    private List<Area> area;

    /**
     * 获取 决策方案名称
     * @return 决策方案名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置 决策方案名称
     * @param name 决策方案名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取 区域列表
     * @return 区域列表
     */
    public List<Area> getArea() {
        return area;
    }

    /**
     * 设置 区域列表
     * @param area 区域列表
     */
    public void setArea(List<Area> area) {
        this.area = area;
    }
}
