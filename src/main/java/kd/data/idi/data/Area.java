package kd.data.idi.data;

import java.util.List;

/**
 * 决策方案区域
 */
public class Area {

    private List<Decision> decision;

    /**
     * 获取 决策组件列表
     * @return 决策组件列表
     */
    public List<Decision> getDecision() {
        return decision;
    }

    /**
     * 设置 决策组件列表
     * @param decision 决策组件列表
     */
    public void setDecision(List<Decision> decision) {
        this.decision = decision;
    }
}
