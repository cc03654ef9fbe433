/*
 * Keeps three static lists of child records and mirrors the storable subset to UserDefaults as
 * JSON under KEY_CHILDREN. The constructor seeds allChildren and storedChildren from that cache.
 * setChildren rebuilds all three lists from a full list, sorting each child by its permissions
 * value. The add, update, remove and select methods then edit the lists in place and rewrite the
 * cache whenever storedChildren changes. visibleChildren is filled only by setChildren, addChild
 * and addChildAtFront, so after the constructor alone it stays empty.
 */
package app.session;

import androidx.annotation.Nullable;

import com.dubmic.basic.cache.UserDefaults;
import com.dubmic.basic.gson.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.zendemex.base.bean.ChildDetailBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 子女信息管理器
 */
public class ChildManager {
    /**
     * Preference key whose value is the JSON array of storedChildren; reads default to "[]" when
     * it is absent.
     */
    public static final String KEY_CHILDREN = "children";

    // 所有儿童
    public static List<ChildDetailBean> allChildren = new ArrayList<>();
    // 可见儿童信息
    public static List<ChildDetailBean> visibleChildren = new ArrayList<>();
    // 现在保存儿童信息
    public static List<ChildDetailBean> storedChildren = new ArrayList<>();

    /**
     * Appends the cached children, read with a default of "[]", to storedChildren and allChildren;
     * a parse failure resets the cache to "[]" and leaves the lists as they were.
     */
    public ChildManager() {
        // 读取缓存儿童列表
        String childrenString = UserDefaults.getInstance().getValue(KEY_CHILDREN, "[]");
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ChildDetailBean objects for the list.
            Type type = new TypeToken<List<ChildDetailBean>>() {
            }.getType();
            List<ChildDetailBean> children = GsonUtil.createGson().fromJson(childrenString, type);
            // fromJson may yield null, which addAll would not accept.
            if (children != null) {
                storedChildren.addAll(children);
                allChildren.addAll(children);
            }
        } catch (Exception e) {
            UserDefaults.getInstance().setValue(KEY_CHILDREN, "[]");
            e.printStackTrace();
        }
    }

    /**
     * allChildren gets every child. Permissions 0, 1 and 2 put a child in visibleChildren and
     * storedChildren, 3 in storedChildren only, and any other value in neither. Example:
     * permissions [2, 3, 4] give three in allChildren, two stored and one visible. A null list
     * empties all three lists and removes the cache key instead of writing "[]".
     */
    public void setChildren(List<ChildDetailBean> children) {
        allChildren.clear();
        if (children != null) {
            allChildren.addAll(children);
        }
        storedChildren.clear();
        visibleChildren.clear();
        if (children != null) {
            for (ChildDetailBean child : children) {
                switch (child.getPermissions()) {
                    case 0:
                    case 1:
                    case 2:// 可见可存
                        visibleChildren.add(child);
                        storedChildren.add(child);
                        break;
                    case 3:// 只可存储
                        storedChildren.add(child);
                        break;
                }
            }
        }
        if (children == null) {
            UserDefaults.getInstance().remove(KEY_CHILDREN);
        } else {
            UserDefaults.getInstance().setValue(KEY_CHILDREN, GsonUtil.createGson().toJson(storedChildren));
        }
    }

    /**
     * 获取所有儿童列表
     *
     * @return ChildDetailBean
     */
    public synchronized List<ChildDetailBean> getAllChildren() {
        // Returns the live shared list, not a copy, so callers see later edits and can make their
        // own.
        return allChildren;
    }

    /**
     * 获取第一个儿童
     *
     * @return ChildDetailBean
     */
    @Nullable
    public synchronized ChildDetailBean getFirstChild() {
        // selectChild and addChildAtFront put a child at index 0, which is what this returns; null
        // when nothing is stored.
        return storedChildren.size() > 0 ? storedChildren.get(0) : null;
    }

    /**
     * 获取可见儿童列表
     *
     * @return ChildDetailBean
     */
    public synchronized List<ChildDetailBean> getVisibleChildren() {
        return visibleChildren;
    }

    /**
     * 获取可存档儿童列表
     *
     * @return ChildDetailBean
     */
    public synchronized List<ChildDetailBean> getStoredChildren() {
        return storedChildren;
    }

    /**
     * 添加儿童
     *
     * @param child 添加儿童
     */
    public void addChild(ChildDetailBean child) {
        // Appends to all three lists with no permission or duplicate check, then rewrites the
        // cache.
        allChildren.add(child);
        storedChildren.add(child);
        visibleChildren.add(child);
        UserDefaults.getInstance().setValue(KEY_CHILDREN, GsonUtil.createGson().toJson(storedChildren));
    }

    /**
     * 更新儿童
     *
     * @param child 更新儿童数据
     */
    public void updateChild(ChildDetailBean child) {
        // Matching uses the bean's equals, so an equal copy replaces the old entry at the same
        // position; a list that lacks the child does not gain it. The cache is rewritten only when
        // storedChildren held it.
        if (allChildren.contains(child)) {
            allChildren.set(allChildren.indexOf(child), child);
        }
        if (visibleChildren.contains(child)) {
            visibleChildren.set(visibleChildren.indexOf(child), child);
        }
        if (storedChildren.contains(child)) {
            storedChildren.set(storedChildren.indexOf(child), child);
            UserDefaults.getInstance().setValue(KEY_CHILDREN, GsonUtil.createGson().toJson(storedChildren));
        }
    }

    /**
     * 删除儿童
     *
     * @param child 删除儿童
     */
    public void removeChild(ChildDetailBean child) {
        if (child == null) {
            return;
        }
        // Each remove drops only the first equal entry in that list.
        allChildren.remove(child);
        visibleChildren.remove(child);
        // The boolean from remove skips the cache write when the child was never stored.
        if (storedChildren.remove(child)) {
            UserDefaults.getInstance().setValue(KEY_CHILDREN, GsonUtil.createGson().toJson(storedChildren));
        }
    }

    /**
     * 添加儿童(置顶)
     *
     * @param child 添加儿童
     */
    public void addChildAtFront(ChildDetailBean child) {
        // Same as addChild but inserts at index 0 of every list.
        allChildren.add(0, child);
        visibleChildren.add(0, child);
        storedChildren.add(0, child);
        UserDefaults.getInstance().setValue(KEY_CHILDREN, GsonUtil.createGson().toJson(storedChildren));
    }


    /**
     * 选择儿童
     *
     * @param index 位置
     * @return ChildDetailBean
     */
    public ChildDetailBean selectChild(int index) {
        // An out-of-range index, including any index on an empty list, returns null and changes
        // nothing.
        if (index < 0 || index >= storedChildren.size()) {
            return null;
        }
        // Moves the child to the front: stored [A, B, C] with index 2 becomes [C, A, B], and the
        // cache is rewritten in that order.
        ChildDetailBean stored = storedChildren.remove(index);
        if (stored == null)
            return null;
        storedChildren.add(0, stored);
        UserDefaults.getInstance().setValue(KEY_CHILDREN, GsonUtil.createGson().toJson(storedChildren));

        // allChildren gets the same move of its first equal entry; visibleChildren keeps its
        // order.
        allChildren.remove(stored);
        allChildren.add(0, stored);
        return storedChildren.get(0);
    }

    /**
     * After the clears, setChildren receives the now-empty storedChildren, which is non-null, so
     * the cache ends up holding "[]" rather than the key being removed.
     */
    public void clearChildren() {
        allChildren.clear();
        storedChildren.clear();
        visibleChildren.clear();
        setChildren(storedChildren);
    }
}
