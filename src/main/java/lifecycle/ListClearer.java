package lifecycle;

import java.util.List;

/**
 * ListClearer
 * 用于清理列表的类
 */
public class ListClearer implements ObjectPools.Resetter {

    /**
     * 清理列表的方法
     * @param list 要清理的列表对象
     */
    @Override
    public void reset(Object list) {
        ((List<?>) list).clear();
    }
}
